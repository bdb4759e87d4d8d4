/*
 * Supplies audio from a video file through an AudioMixer. getAudioFormat builds a new mixer with
 * the video's file as its only sound, using metadata.durationUs, and seeks it to 0. writeSample
 * copies the mixed frame for each requested time into the buffer, and finish releases the mixer.
 * getAudioFormat has to run before writeSample, which uses the mixer it creates.
 */
package com.prilaren.vavcomposition.export;

import android.util.Log;

import com.prilaren.vavcomposition.audio.AudioFormat;
import com.prilaren.vavcomposition.audio.AudioMixer;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.nio.ByteBuffer;

public class VideoAudioInput implements AudioSource {

    public VideoAudioInput(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    private final MediaMetadata metadata;

    private AudioMixer mixer;

    /**
     * Drops the mixer once the run has ended; getAudioFormat builds the next one.
     */
    @Override
    public void finish() {
        if (mixer != null) {
            mixer.release();
            mixer = null;
        }
    }

    @Override
    public AudioFormat getAudioFormat() {
        try {
            mixer = new AudioMixer();
            // A negative result from addSound gives null instead of the output format; any
            // exception is logged and rethrown as a RuntimeException.
            if (mixer.addSound(0, metadata.filePath,
                    0L, 0L, metadata.durationUs,
                    1f, 1f, null, null) >= 0) {
                mixer.seekTo(0L);
                return AudioMixer.OUTPUT_FORMAT;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("VideoAudioPCMInput", "init: ", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void writeSample(ExportConfig exportConfig,
                            ByteBuffer inputBuffer, int[] consumedBytes,
                            long relativeTimeUs) {
        byte[] bytes = mixer.readNextFrame(relativeTimeUs);
        // A null frame reports 0 consumed bytes and leaves the buffer unchanged.
        if (bytes == null) {
            consumedBytes[0] = 0;
        } else {
            consumedBytes[0] = bytes.length;
            // put needs at least the frame's length of remaining space, or it throws
            // BufferOverflowException.
            inputBuffer.put(bytes);
        }
    }
}
