package app.media.engine.core.hardware;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

import app.media.engine.core.PlayerCore;
import app.player.callback.ProgressListener;

/**
 * PlayerCore on the device's MediaCodec decoder. Each seek decodes up to the frame for the target
 * time and renders only that frame to the surface, then waits until start() says the surface has
 * taken it before reporting progress, so a listener that waits for the position reads the new
 * frame. setDataSource, seekTo and release run on one thread; start may come from another.
 */
public class HardwarePlayer implements PlayerCore {
    private static final String TAG = "HardwarePlayer";
    /**
     * Dequeue timeout, and the number of empty output polls in a row after which a seek gives
     * up.
     */
    private static final long TIMEOUT_US = 10_000L;
    private static final int MAX_EMPTY_POLLS = 100;
    /**
     * Longest wait, in ms, for the surface to take a rendered frame.
     */
    private static final long FRAME_WAIT_MS = 500L;

    private Surface surface;
    private ProgressListener progressListener;
    private MediaExtractor extractor;
    private MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private long durationUs;
    /**
     * Half the frame interval: a frame whose time is within it of the target counts as the
     * target's frame.
     */
    private long halfFrameUs = 16_666L;

    private boolean inputDone;
    private boolean outputDone;
    /**
     * Time of the last frame that came out of the decoder and of the last one rendered; -1 when
     * there is none since the last flush.
     */
    private long decodedUs = -1;
    private long renderedUs = -1;

    private volatile boolean playing;
    private volatile long position = -1;

    private final Object frameLock = new Object();
    private boolean frameTaken = true;

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setDataSource(String path) {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    track = i;
                    break;
                }
            }
            if (track < 0) {
                throw new IllegalArgumentException("no video track in " + path);
            }
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                int frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                if (frameRate > 0) {
                    halfFrameUs = 500_000L / frameRate;
                }
            }
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, surface, null, 0);
            codec.start();
            playing = true;
        } catch (Exception e) {
            Log.e(TAG, "setDataSource: " + path, e);
            release();
        }
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void seekTo(long timeUs, boolean quick) {
        if (!playing) {
            return;
        }
        boolean shown = renderedUs >= 0 && Math.abs(timeUs - renderedUs) <= halfFrameUs;
        if (!shown) {
            if (quick) {
                seekExtractor(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                decodeAndRender(Long.MIN_VALUE);
            } else {
                // Forward targets within a second of the decoder are reached by decoding on;
                // anything else starts from the key frame before the target.
                if (decodedUs < 0 || timeUs < decodedUs || timeUs > decodedUs + 1_000_000L || outputDone) {
                    seekExtractor(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }
                decodeAndRender(timeUs - halfFrameUs);
            }
        }
        position = timeUs;
        ProgressListener listener = progressListener;
        if (listener != null) {
            listener.onProgress(timeUs, durationUs);
        }
    }

    private void seekExtractor(long timeUs, int mode) {
        extractor.seekTo(timeUs, mode);
        codec.flush();
        inputDone = false;
        outputDone = false;
        decodedUs = -1;
        renderedUs = -1;
    }

    /**
     * Decodes on and renders the first frame later than minUs; earlier frames are dropped. At the
     * end of the stream nothing new is rendered, so the last frame stays on the surface.
     */
    private void decodeAndRender(long minUs) {
        int emptyPolls = 0;
        while (!outputDone) {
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
            if (outIndex < 0) {
                if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER && ++emptyPolls >= MAX_EMPTY_POLLS) {
                    Log.e(TAG, "decodeAndRender: no output from the decoder");
                    return;
                }
                continue;
            }
            emptyPolls = 0;
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                outputDone = true;
            }
            boolean render = info.size > 0 && info.presentationTimeUs > minUs;
            if (info.size > 0) {
                decodedUs = info.presentationTimeUs;
            }
            if (render) {
                synchronized (frameLock) {
                    frameTaken = false;
                }
            }
            codec.releaseOutputBuffer(outIndex, render);
            if (render) {
                renderedUs = info.presentationTimeUs;
                awaitFrameTaken();
                return;
            }
        }
    }

    private void awaitFrameTaken() {
        long deadline = System.currentTimeMillis() + FRAME_WAIT_MS;
        synchronized (frameLock) {
            while (!frameTaken) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    Log.e(TAG, "awaitFrameTaken: the surface did not take the frame in time");
                    return;
                }
                try {
                    frameLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @Override
    public void start() {
        synchronized (frameLock) {
            frameTaken = true;
            frameLock.notifyAll();
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void release() {
        playing = false;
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
