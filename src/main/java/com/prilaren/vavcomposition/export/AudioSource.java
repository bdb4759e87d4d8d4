/*
 * Contract for an audio producer that reports its format, writes samples for a given time into a
 * supplied buffer, and is told when to finish.
 */
package com.prilaren.vavcomposition.export;

import com.prilaren.vavcomposition.audio.AudioFormat;

import java.nio.ByteBuffer;

public interface AudioSource {
    AudioFormat getAudioFormat();

    void finish();

    void writeSample(ExportConfig config, ByteBuffer sampleData, int[] sampleSize, long sampleTimeUs);
}
