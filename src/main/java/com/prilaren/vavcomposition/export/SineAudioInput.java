/*
 * Test audio source in the mixer's output format. It fills each buffer with a sine-derived byte
 * pattern during the first second of export time and with zeros after that.
 */
package com.prilaren.vavcomposition.export;

import android.util.Log;

import com.prilaren.vavcomposition.audio.AudioFormat;
import com.prilaren.vavcomposition.audio.AudioMixer;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

class SineAudioInput implements AudioSource {

    final TestExportActivity activity;

    SineAudioInput(TestExportActivity activity) {
        this.activity = activity;
    }

    /**
     * Holds no resources, so there is nothing to finish.
     */
    @Override
    public void finish() {
    }

    @Override
    public AudioFormat getAudioFormat() {
        return AudioMixer.OUTPUT_FORMAT;
    }

    @Override
    public void writeSample(
            ExportConfig exportConfig,
            ByteBuffer inputBuffer,
            int[] consumedBytes,
            long relativeTimeUs) {
        // The whole capacity is written, so the buffer must arrive with position 0 and limit at
        // capacity, or put throws BufferOverflowException.
        byte[] sine = new byte[inputBuffer.capacity()];
        // One second is 1,000,000 us; from then on every buffer is silent.
        if (relativeTimeUs < TimeUnit.SECONDS.toMicros(1)) {
            for (int i = 0; i < sine.length; i++) {
                // Math.sin takes i as radians, and sin * 256 spans -256 to 256, which the byte
                // cast wraps: i = 1 gives 215.4, then int 215, then byte -41.
                sine[i] = (byte) (Math.sin(i) * 256);
            }
            Log.e("TestExportActivity", "audioInput: inputBuffer->" + inputBuffer);
            inputBuffer.put(sine, 0, sine.length);
        } else {
            Arrays.fill(sine, (byte) 0);
            inputBuffer.put(sine, 0, sine.length);
        }
        // The whole capacity is reported as consumed on every call.
        consumedBytes[0] = sine.length;
    }
}
