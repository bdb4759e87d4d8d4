/*
 * Renderer input that mirrors presentation times across the source duration, so frames are timed
 * from the end of the source.
 */
package com.prilaren.vavcomposition.export;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

public class VideoInput extends ReverseVideoRenderer {
    private final long duration;

    VideoInput(MediaMetadata metadata) {
        super(metadata);
        duration = metadata.durationUs;
    }

    @Override
    protected long adjustTime(long presentationTimeUs) {
        // Example: with duration 10000000 µs, a frame at 2000000 µs maps to 8000000 µs.
        return duration - presentationTimeUs;
    }

}
