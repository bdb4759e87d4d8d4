/*
 * Export controller that uses one video file as both its video source and its audio source,
 * through VideoInput and VideoAudioInput.
 */
package com.prilaren.vavcomposition.export;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

public class ReverseExporter extends ExportController {

    public ReverseExporter(MediaMetadata metadata) {
        setSources(new VideoInput(metadata), new VideoAudioInput(metadata));
    }
}
