/*
 * For each export time, draws the source frame at or before that time into the output framebuffer.
 * A sliding window of decoded frames is kept in GL framebuffers, so repeated or nearby times need
 * no new decoding. onSetup sizes the window from free heap, prepares the decoder's surface on a
 * HandlerThread, decodes once to learn the first frame time and attaches the frame listener.
 * onDraw maps the time through adjustTime, then draws straight from the window or first runs
 * decodeUntil. decodeUntil seeks when needed and waits on frameLock for each decoded image to
 * reach the texture. onFinish frees the GL and decoder resources.
 */
package com.prilaren.vavcomposition.export;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import app.render.filter.AntiAliasBlackMaskFilter;
import app.render.filter.AntiAliasFilter;
import app.util.function.ObjectUtils;

import gl.render.FboReader;
import gl.render.Framebuffer2;
import gl.render.OesTexture;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class ReverseVideoRenderer implements ExportListener2 {

    private final MediaMetadata metadata;

    /**
     * These are set in onSetup: width and height are the output size, and maxBufferSize is the
     * slot count. bufferCount is how many leading slots of frames hold decoded images.
     */
    private int width, height, maxBufferSize, bufferCount;

    private final AntiAliasFilter textureRenderer;
    private final AntiAliasBlackMaskFilter outputRenderer;
    private final OesTexture textureCopier;

    private BaseDecoder decoder;

    /**
     * Guards frameAvailable. The listener sets it when the decoder outputs a frame, then clears it
     * and wakes waiters when the SurfaceTexture reports the image.
     */
    private final int[] frameLock = new int[0];
    private boolean frameAvailable;

    /**
     * Slots fill from the front in decode order. Empty slots keep timeUs at Long.MAX_VALUE, so the
     * list stays sorted for binarySearch while decoded times increase.
     */
    private final List<BufferedFrame> frames;

    /**
     * A buffered frame with this time gets isFirstFrame, which lets requests before it be served
     * from it.
     */
    private long firstFrameTimeUs;

    private HandlerThread decodeThread;

    private final Comparator<BufferedFrame> frameComparator = (x, y) -> Long.compare(x.timeUs, y.timeUs);
    private final BufferedFrame searchKey = new BufferedFrame();

    /**
     * Only non-null video metadata is accepted; the GL objects made here are initialised in
     * onSetup.
     */
    public ReverseVideoRenderer(MediaMetadata metadata) {
        if (metadata == null || metadata.mediaType != MediaType.VIDEO) {
            throw new IllegalArgumentException("mmd->" + metadata);
        }
        this.metadata = metadata;

        textureRenderer = new AntiAliasFilter();
        outputRenderer = new AntiAliasBlackMaskFilter();
        textureCopier = new OesTexture();
        frames = new LinkedList<>();
    }

    /**
     * Refills the buffer from scratch after a seek. It seeks first when the target is at or before
     * the decoder's current time, or past the value from getKeyFrameEndUs; otherwise decoding just
     * continues forward after the frames already buffered.
     */
    private void decodeUntil(long relativeTimeUs) {
        if (relativeTimeUs <= decoder.getPresentationTimeUs() ||
                relativeTimeUs > decoder.getKeyFrameEndUs()) {
            // Old frames cannot continue into the new position, so every slot is marked empty
            // before seeking.
            bufferCount = 0;
            for (BufferedFrame frame : frames) {
                frame.reset();
            }
            decoder.seekTo(relativeTimeUs);
            // A negative time after the seek means no frame was found. It then seeks back 1 ms at
            // a time (a target of 5,000,000 tries 4,999,000, then 4,998,000, and so on) until a
            // frame is found or the time drops below 0.
            if (decoder.getPresentationTimeUs() < 0) {
                for (long time = relativeTimeUs; time >= 0 && decoder.getPresentationTimeUs() < 0;) {
                    time -= 1000L;
                    decoder.seekTo(time);
                }
            }
        }
        while (true) {
            boolean frameAvailableRes = decoder.decodeFrame();
            // Waits until the listener clears frameAvailable, which means the SurfaceTexture has
            // the new image, so that updateTexImage below latches this frame.
            synchronized (frameLock) {
                while (frameAvailable) {
                    try {
                        frameLock.wait();
                    } catch (InterruptedException e) {
                        Log.e("VideoReverseRenderer", "onFrameDecoded: ", e);
                        throw new RuntimeException(e);
                    }
                }
            }
            // When no frame comes at end of stream, the last filled slot is marked isLastFrame, so
            // later times past it are served from it; any other failure throws.
            if (!frameAvailableRes) {
                if (decoder.isOutputEos()) {
                    if (bufferCount > 0) {
                        frames.get(bufferCount - 1).isLastFrame = true;
                    }
                    return;
                } else {
                    throw new RuntimeException();
                }
            } else {
                long timeUs = decoder.getPresentationTimeUs();

                decoder.getSurfaceTexture().updateTexImage();
                textureRenderer.getTextureMatrix().setFromSurfaceTexture(decoder.getSurfaceTexture());
                BufferedFrame frame;
                // When every slot is full, the oldest slot moves to the end for reuse, so the
                // window slides forward. With 3 slots at 0, 33,000 and 66,000 us, a frame at
                // 100,000 us takes the slot that held 0.
                if (bufferCount >= maxBufferSize) {
                    BufferedFrame oldest = frames.remove(0);
                    oldest.reset();
                    frames.add(oldest);
                    bufferCount--;
                }
                frame = frames.get(bufferCount);
                // allocate keeps a slot's framebuffer when the size already matches, so reused
                // slots need no new GL allocation.
                frame.allocate(width, height);

                textureRenderer.useProgram();
                textureRenderer.bindTexture(textureRenderer.getInputTextureName(), textureCopier);
                textureRenderer.runWithState(frame.decodedFrame);
                textureRenderer.unbindProgram();

                frame.timeUs = timeUs;
                if (timeUs == firstFrameTimeUs) {
                    frame.isFirstFrame = true;
                }
                bufferCount++;

                // Stops at the first frame at or after the target; drawFrame then picks the one at
                // or before it.
                if (timeUs >= relativeTimeUs) {
                    return;
                }
            }
        }
    }

    /**
     * True when the time lies within the filled slots' range, past a last slot that is the
     * stream's final frame, or before a first slot that is the source's first frame. With slots
     * from 1,000,000 to 1,500,000 us, 1,200,000 is served, but 1,600,000 is served only if the
     * 1,500,000 frame is last.
     */
    private boolean canServeFromBuffer(long relativeTimeUs) {
        return (bufferCount > 0) &&
                ((relativeTimeUs >= frames.get(0).timeUs &&
                        relativeTimeUs <= frames.get(bufferCount - 1).timeUs)
                        || (relativeTimeUs > frames.get(bufferCount - 1).timeUs && frames.get(bufferCount - 1).isLastFrame) ||
                        (relativeTimeUs < frames.get(0).timeUs && frames.get(0).isFirstFrame));
    }

    /**
     * Uses the slot at or before the time. On a miss binarySearch returns -(insertion point) - 1,
     * so insertion point 3 picks index 2, and a time before every slot picks index 0. Empty slots
     * sort last, so a time past the decoded frames picks the last filled slot.
     */
    private void drawFrame(Framebuffer2 outputFrame, long relativeTimeUs) {
        searchKey.timeUs = relativeTimeUs;
        int pos = Collections.binarySearch(frames, searchKey, frameComparator);
        if (pos < 0) {
            pos = -pos - 1;
            if (pos == 0) {
                pos = 0;
            } else {
                pos = pos - 1;
            }
        }
        BufferedFrame result = frames.get(pos);
        outputRenderer.useProgram();
        outputRenderer.bindTexture(outputRenderer.getInputTextureName(), result.decodedFrame.getTexture());
        outputRenderer.runWithState(outputFrame);
        outputRenderer.unbindProgram();
    }

    @Override
    public void onFinish() {
        textureRenderer.unbindProgram();
        textureRenderer.destroy();
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        textureCopier.destroy();
        outputRenderer.unbindProgram();
        outputRenderer.destroy();
        for (BufferedFrame frame : frames) {
            frame.release();
        }
        if (decodeThread != null) {
            decodeThread.quitSafely();
            decodeThread = null;
        }


        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = new Date();
        date.setTime(decodeCostMs);
        String fillBeforeStr = sdf.format(date);
        date.setTime(renderCostMs);
        String renderFrameCostStr = sdf.format(date);
        Log.e("VideoReverseRenderer", "DEBUG_TIME_OVERHEAD: fillBefore->" +
                fillBeforeStr +
                " renderFrameCostStr->" + renderFrameCostStr);
    }

    /**
     * Milliseconds spent in decodeUntil and in drawFrame since onSetup.
     */
    private long decodeCostMs, renderCostMs;

    @Override
    public void onDraw(ExportConfig exportConfig, Framebuffer2 outputFrame, long relativeTimeUs) {
        // Decoding happens only for a time the buffer cannot serve; both paths end with drawFrame.
        long presentationTimeUs = adjustTime(relativeTimeUs);
        if (canServeFromBuffer(presentationTimeUs)) {
            long startMs = System.currentTimeMillis();
            drawFrame(outputFrame, presentationTimeUs);
            renderCostMs += System.currentTimeMillis() - startMs;
        } else {
            long startMs = System.currentTimeMillis();
            decodeUntil(presentationTimeUs);
            decodeCostMs += System.currentTimeMillis() - startMs;

            startMs = System.currentTimeMillis();
            drawFrame(outputFrame, presentationTimeUs);
            renderCostMs += System.currentTimeMillis() - startMs;
        }
    }

    /**
     * Maps the output time to the source frame time; unchanged by default.
     */
    protected long adjustTime(long relativeTimeUs) {
        return relativeTimeUs;
    }

    @Override
    public void onSetup(ExportConfig exportConfig, int viewWidth, int viewHeight) {
        // The slot count is free heap divided by one RGBA frame: 1280 x 720 x 4 = 3,686,400 bytes,
        // so 200 MB free (209,715,200 bytes) gives 56 slots.
        long memPerBuffer = viewWidth * viewHeight * 4;
        long maxAvailable;
        Runtime rt = Runtime.getRuntime();
        long usedMem = rt.totalMemory() - rt.freeMemory();
        maxAvailable = rt.maxMemory() - usedMem;
        maxBufferSize = (int) (maxAvailable / memPerBuffer);
        Log.e("VideoReverseRenderer", "init: maxBufferSize->" + maxBufferSize + " memPer->" + memPerBuffer + " maxAvai->" + maxAvailable);

        frames.clear();
        ObjectUtils.fillList(frames, maxBufferSize, BufferedFrame::new);

        textureRenderer.ensureInitialized();
        textureRenderer.setViewport(0, 0, viewWidth, viewHeight);
        width = viewWidth;
        height = viewHeight;

        textureCopier.init(null);

        outputRenderer.ensureInitialized();
        outputRenderer.setViewport(0, 0, viewWidth, viewHeight);

        try {
            decoder = new BaseDecoder(metadata);
            decodeThread = new HandlerThread("VideoReverseRenderer st");
            decodeThread.start();
            Handler decodeHandler = new Handler(decodeThread.getLooper());
            CountDownLatch latch = new CountDownLatch(1);
            Exception[] exception = new Exception[]{null};
            // initSurface runs on the decode HandlerThread, and the latch holds setup until it
            // returns. An exception it caught is rethrown here and wrapped as a RuntimeException
            // below.
            decodeHandler.post(() -> {
                try {
                    decoder.initSurface(textureCopier.id());
                } catch (Exception e) {
                    Log.e("VideoReverseRenderer", "init: ", e);
                    exception[0] = e;
                } finally {
                    latch.countDown();
                }
            });
            latch.await();
            if (exception[0] != null) {
                throw exception[0];
            }
            decoder.startCodec();
            decoder.seekTo(0);
            // The first frame is decoded before the frame listener is attached, and its time
            // becomes firstFrameTimeUs, or 0 if nothing decodes.
            if (!decoder.decodeFrame()) {
                firstFrameTimeUs = 0;
            } else {
                firstFrameTimeUs = decoder.getPresentationTimeUs();
            }
            decoder.setFrameListener(new BaseDecoder.FrameListener() {

                AtomicInteger count = new AtomicInteger(0);

                @Override
                public boolean onFrameDecoded(BaseDecoder decoder, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
                    synchronized (frameLock) {
                        frameAvailable = true;
                        return true;
                    }
                }

                @Override
                public void onFrameAvailable(SurfaceTexture st) {
                    synchronized (frameLock) {
                        frameAvailable = false;
                        frameLock.notifyAll();
                    }
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        decodeCostMs = 0;
        renderCostMs = 0;
    }

    /**
     * One window slot: a framebuffer holding a copied frame, plus its source time and first and
     * last markers. reset clears only the time and markers and keeps the framebuffer; release
     * frees the framebuffer too.
     */
    private static class BufferedFrame {

        FboReader decodedFrame;

        long timeUs;
        boolean isLastFrame;
        boolean isFirstFrame;

        BufferedFrame() {
            reset();
        }

        void allocate(int w, int h) {
            // reallocate only when the size changes
            if (decodedFrame == null || decodedFrame.getWidth() != w ||
                    decodedFrame.getHeight() != h) {
                if (decodedFrame != null) {
                    FboReader.release(decodedFrame);
                    decodedFrame = null;
                }
                decodedFrame = FboReader.create(w, h);
                if (decodedFrame == null || !decodedFrame.isValid()) {
                    throw new RuntimeException("???");
                }
            }
        }

        void release() {
            if (decodedFrame != null) {
                FboReader.release(decodedFrame);
                decodedFrame = null;
            }
            reset();
        }

        void reset() {
            timeUs = Long.MAX_VALUE;
            isLastFrame = false;
            isFirstFrame = false;
        }

        @Override
        public String toString() {
            return "VFrame{" +
                    ", srcTimeUs=" + timeUs +
                    ", srcFirstFrame=" + isFirstFrame +
                    ", srcLastFrame=" + isLastFrame +
                    '}';
        }
    }
}
