package com.prilaren.vavcomposition.audio;

/**
 * Layout of interleaved PCM audio: sample rate, channel count and sample encoding. The channel
 * config and encoding are the android.media.AudioFormat constants that AudioTrack and MediaFormat
 * take.
 */
public final class AudioFormat {
    private final int sampleRate;
    private final int channelCount;
    private final int encoding;

    /**
     * @param encoding android.media.AudioFormat.ENCODING_PCM_8BIT, ENCODING_PCM_16BIT or
     *                 ENCODING_PCM_FLOAT
     */
    public AudioFormat(int sampleRate, int channelCount, int encoding) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.encoding = encoding;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    /**
     * Output channel mask for the channel count, e.g. CHANNEL_OUT_STEREO for 2.
     */
    public int getChannelConfig() {
        switch (channelCount) {
            case 1:
                return android.media.AudioFormat.CHANNEL_OUT_MONO;
            case 2:
                return android.media.AudioFormat.CHANNEL_OUT_STEREO;
            default:
                throw new IllegalStateException("unsupported channel count " + channelCount);
        }
    }

    public int getEncoding() {
        return encoding;
    }

    /**
     * Bytes of one sample frame, all channels together: 16-bit stereo gives 4.
     */
    public int getBytesPerFrame() {
        int bytesPerSample;
        switch (encoding) {
            case android.media.AudioFormat.ENCODING_PCM_8BIT:
                bytesPerSample = 1;
                break;
            case android.media.AudioFormat.ENCODING_PCM_FLOAT:
                bytesPerSample = 4;
                break;
            default:
                bytesPerSample = 2;
                break;
        }
        return bytesPerSample * channelCount;
    }
}
