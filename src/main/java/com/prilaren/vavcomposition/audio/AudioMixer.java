package com.prilaren.vavcomposition.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Mixes the audio tracks of media files into one stream of 16-bit stereo PCM at 44.1 kHz
 * (OUTPUT_FORMAT). Each sound is decoded with MediaExtractor and MediaCodec, resampled to the
 * output rate, mapped onto two channels, scaled by its volume and fades, and summed with the
 * others; the sum is clipped to 16 bits. Use one instance from one thread.
 */
public class AudioMixer {
    private static final String TAG = "AudioMixer";

    public static final AudioFormat OUTPUT_FORMAT =
            new AudioFormat(44100, 2, android.media.AudioFormat.ENCODING_PCM_16BIT);

    /**
     * Sample frames in each readNextFrame result: 1024 frames of 16-bit stereo are 4096 bytes.
     */
    private static final int FRAME_SIZE = 1024;

    private final List<Sound> sounds = new ArrayList<>();

    /**
     * Adds the audio track of the file at path. It plays from srcStartUs of the file, placed at
     * startUs of the output, for durationUs of output time, at volume (1 unchanged) and speed (2
     * reads the source twice as fast). fadeInUs and fadeOutUs ramp the volume up from the start
     * and down to the end; null means no fade. Returns soundId, or -1 when the file has no audio
     * track that can be decoded.
     */
    public int addSound(int soundId, String path, long srcStartUs, long startUs, long durationUs,
                        float volume, float speed, Long fadeInUs, Long fadeOutUs) {
        Sound sound = new Sound(soundId, srcStartUs, startUs, durationUs, volume, speed,
                fadeInUs == null ? 0 : fadeInUs, fadeOutUs == null ? 0 : fadeOutUs);
        try {
            sound.open(path);
        } catch (Exception e) {
            Log.e(TAG, "addSound: " + path, e);
            sound.release();
            return -1;
        }
        sounds.add(sound);
        return soundId;
    }

    /**
     * Positions every sound's decoder at output time timeUs, so reading from there starts without
     * a further seek.
     */
    public void seekTo(long timeUs) {
        for (Sound sound : sounds) {
            long relativeUs = Math.max(0, timeUs - sound.startUs);
            sound.seek(sound.sourceFrameAt(relativeUs));
        }
    }

    /**
     * Returns the mixed PCM of the FRAME_SIZE sample frames that start at output time timeUs, in
     * OUTPUT_FORMAT and native byte order. Times where no sound plays are silence. Returns null
     * once timeUs is at or past the end of every sound, or when no sound was added.
     */
    public byte[] readNextFrame(long timeUs) {
        long endUs = 0;
        for (Sound sound : sounds) {
            endUs = Math.max(endUs, sound.startUs + sound.durationUs);
        }
        if (timeUs >= endUs) {
            return null;
        }
        int channels = OUTPUT_FORMAT.getChannelCount();
        int sampleRate = OUTPUT_FORMAT.getSampleRate();
        // The first output frame index; rounding undoes the truncation of a time computed from a
        // frame count, so 2048 frames -> 46439 us -> 2048 again.
        long firstFrame = Math.round(timeUs * (double) sampleRate / 1_000_000d);
        float[] mix = new float[FRAME_SIZE * channels];
        for (Sound sound : sounds) {
            sound.mixInto(mix, firstFrame, sampleRate, channels);
        }
        byte[] out = new byte[mix.length * 2];
        ShortBuffer samples = ByteBuffer.wrap(out).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (float value : mix) {
            int sample = Math.round(value);
            if (sample > Short.MAX_VALUE) {
                sample = Short.MAX_VALUE;
            } else if (sample < Short.MIN_VALUE) {
                sample = Short.MIN_VALUE;
            }
            samples.put((short) sample);
        }
        return out;
    }

    public void release() {
        for (Sound sound : sounds) {
            sound.release();
        }
        sounds.clear();
    }

    /**
     * One decoded file. Decoded PCM is kept in a window of interleaved 16-bit samples that starts
     * at source frame windowStart; the window slides forward as output time advances.
     */
    private static final class Sound {
        /**
         * Dequeue timeout in microseconds, and the number of empty polls in a row after which
         * the decoder counts as finished.
         */
        private static final long TIMEOUT_US = 10_000L;
        private static final int MAX_EMPTY_POLLS = 100;

        final int id;
        final long srcStartUs;
        final long startUs;
        final long durationUs;
        final float volume;
        final float speed;
        final long fadeInUs;
        final long fadeOutUs;

        private MediaExtractor extractor;
        private MediaCodec codec;
        private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        private int srcRate;
        private int srcChannels;
        private boolean inputDone;
        private boolean outputDone;

        private short[] pcm = new short[0];
        private int pcmFrames;
        /**
         * Source frame of pcm[0]; -1 after a seek until the first decoded buffer sets it.
         */
        private long windowStart = -1;

        Sound(int id, long srcStartUs, long startUs, long durationUs, float volume, float speed,
              long fadeInUs, long fadeOutUs) {
            this.id = id;
            this.srcStartUs = srcStartUs;
            this.startUs = startUs;
            this.durationUs = durationUs;
            this.volume = volume;
            this.speed = speed;
            this.fadeInUs = fadeInUs;
            this.fadeOutUs = fadeOutUs;
        }

        void open(String path) throws Exception {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    break;
                }
            }
            if (track < 0) {
                throw new IllegalArgumentException("no audio track in " + path);
            }
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            srcRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            srcChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
        }

        /**
         * Source frame that plays at relativeUs after the sound's start.
         */
        long sourceFrameAt(long relativeUs) {
            return (long) ((srcStartUs + relativeUs * (double) speed) * srcRate / 1_000_000d);
        }

        void seek(long frame) {
            extractor.seekTo(frame * 1_000_000L / srcRate, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec.flush();
            inputDone = false;
            outputDone = false;
            windowStart = -1;
            pcmFrames = 0;
        }

        /**
         * Adds this sound to mix (FRAME_SIZE interleaved frames of the output layout) for the
         * output frames from firstFrame on.
         */
        void mixInto(float[] mix, long firstFrame, int outRate, int outChannels) {
            int frames = mix.length / outChannels;
            boolean positioned = false;
            for (int i = 0; i < frames; i++) {
                double relativeUs = (firstFrame + i) * 1_000_000d / outRate - startUs;
                if (relativeUs < 0 || relativeUs >= durationUs) {
                    continue;
                }
                double srcPos = (srcStartUs + relativeUs * speed) * srcRate / 1_000_000d;
                long frame = (long) srcPos;
                float fraction = (float) (srcPos - frame);
                if (!positioned) {
                    moveWindowTo(frame);
                    positioned = true;
                }
                if (!ensureDecoded(frame)) {
                    break;
                }
                // The last frame of the file has no successor to interpolate towards.
                boolean hasNext = ensureDecoded(frame + 1);
                float gain = volume * fadeGain(relativeUs);
                int base = (int) (frame - windowStart) * srcChannels;
                for (int c = 0; c < outChannels; c++) {
                    int srcChannel = Math.min(c, srcChannels - 1);
                    float value = pcm[base + srcChannel];
                    if (hasNext) {
                        value += (pcm[base + srcChannels + srcChannel] - value) * fraction;
                    }
                    mix[i * outChannels + c] += value * gain;
                }
            }
        }

        private float fadeGain(double relativeUs) {
            float gain = 1f;
            if (fadeInUs > 0 && relativeUs < fadeInUs) {
                gain = (float) (relativeUs / fadeInUs);
            }
            double leftUs = durationUs - relativeUs;
            if (fadeOutUs > 0 && leftUs < fadeOutUs) {
                gain = Math.min(gain, (float) (leftUs / fadeOutUs));
            }
            return gain;
        }

        /**
         * Makes frame the first one the window needs: with no window yet, or for a frame behind
         * the window or more than one second past its end, the decoder seeks there; otherwise the
         * frames before it are dropped.
         */
        private void moveWindowTo(long frame) {
            if (windowStart < 0 || frame < windowStart || frame > windowStart + pcmFrames + srcRate) {
                seek(frame);
                return;
            }
            int drop = (int) Math.min(frame - windowStart, pcmFrames);
            if (drop > 0) {
                System.arraycopy(pcm, drop * srcChannels, pcm, 0, (pcmFrames - drop) * srcChannels);
                pcmFrames -= drop;
                windowStart += drop;
            }
        }

        /**
         * Decodes until frame is in the window. Returns false when the stream ends first or when
         * the frame lies before the first decoded one.
         */
        private boolean ensureDecoded(long frame) {
            int emptyPolls = 0;
            while (windowStart < 0 || frame >= windowStart + pcmFrames) {
                if (outputDone) {
                    return false;
                }
                if (decodeStep()) {
                    emptyPolls = 0;
                } else if (++emptyPolls >= MAX_EMPTY_POLLS) {
                    Log.e(TAG, "sound " + id + ": decoder gave no output, treating as ended");
                    outputDone = true;
                }
            }
            return frame >= windowStart;
        }

        /**
         * Feeds one input sample and takes at most one output buffer. Returns true when output
         * (PCM, a format change or the end of stream) came back.
         */
        private boolean decodeStep() {
            if (!inputDone) {
                int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer input = codec.getInputBuffer(inIndex);
                    int size = extractor.readSampleData(input, 0);
                    if (size < 0) {
                        codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                srcRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                srcChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                return true;
            }
            if (outIndex < 0) {
                return false;
            }
            if (info.size > 0) {
                ByteBuffer output = codec.getOutputBuffer(outIndex);
                output.position(info.offset);
                output.limit(info.offset + info.size);
                append(output.order(ByteOrder.nativeOrder()).asShortBuffer(), info.presentationTimeUs);
            }
            codec.releaseOutputBuffer(outIndex, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                outputDone = true;
            }
            return true;
        }

        private void append(ShortBuffer samples, long presentationTimeUs) {
            int frames = samples.remaining() / srcChannels;
            if (windowStart < 0) {
                windowStart = Math.round(presentationTimeUs * (double) srcRate / 1_000_000d);
            }
            int needed = (pcmFrames + frames) * srcChannels;
            if (pcm.length < needed) {
                short[] grown = new short[Math.max(needed, pcm.length * 2)];
                System.arraycopy(pcm, 0, grown, 0, pcmFrames * srcChannels);
                pcm = grown;
            }
            samples.get(pcm, pcmFrames * srcChannels, frames * srcChannels);
            pcmFrames += frames;
        }

        void release() {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception e) {
                    Log.e(TAG, "release: ", e);
                }
                codec.release();
                codec = null;
            }
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
        }
    }
}
