/*
 * Wraps a MediaExtractor and a MediaCodec to decode one audio or video track, from a file path or
 * an app asset, one output frame per decodeFrame call. The constructor opens the source, selects
 * the first track whose mime matches the media type and, for video, loads the key frame times.
 * initSurface, when used, must run before startCodec because the surface is handed to configure.
 * decodeFrame and seekTo do nothing until startCodec has created the codec. Each decoded frame
 * updates presentationTimeUs and the key frame interval around it, and a FrameListener decides
 * whether that frame is rendered to the surface.
 */
package com.prilaren.vavcomposition.export;

import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

class BaseDecoder {
    public MediaMetadata metadata;
    MediaFormat format;
    protected MediaExtractor extractor;
    protected MediaCodec codec;

    /**
     * Index of the selected extractor track, compared in decodeFrame with the track of each sample
     * read.
     */
    protected int trackIndex;
    // =============== 信息 ===============
    public final long durationUs;

    protected MediaCodec.BufferInfo bufferInfo;

    /**
     * Time of the last decoded output frame; set to durationUs at end of stream and to the
     * extractor's sample time after seekTo.
     */
    private long presentationTimeUs;

    SurfaceTexture surfaceTexture;
    Surface surface;

    /**
     * Set when the codec emits its end-of-stream buffer and cleared by the next decoded frame or
     * by seekTo.
     */
    private boolean outputEos;
    /**
     * Written by the constructor and release, and read only by toString.
     */
    private volatile boolean released;

    /**
     * Key frame times for video, filled once by loadSyncSamples; updateKeyFrameRange
     * binary-searches it, so it relies on ascending order.
     */
    private List<Long> syncSampleTimes = new ArrayList<>();
    /**
     * Together with keyFrameEndUs, bounds the half-open interval [start, end) of key frames that
     * holds presentationTimeUs.
     */
    private long keyFrameStartUs;
    private long keyFrameEndUs;

    /**
     * Time of the frame before the current one, used only to log the gap between frames.
     */
    private long lastPresentationTimeUs = -1;

    FrameListener frameListener;

    private String logTag;
    /**
     * Forwards SurfaceTexture callbacks to frameListener and catches its exceptions, so a listener
     * failure is logged instead of escaping the callback.
     */
    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener = surfaceTexture -> {
        try {
            if (frameListener != null) {
                frameListener.onFrameAvailable(surfaceTexture);
            }
        } catch (Exception e) {
            Log.e("BaseDecoder", "Onframeavailable: ", e);
        }
    };


    public BaseDecoder(MediaMetadata metadata) throws Exception {
        this.metadata = metadata;
        logTag = metadata.mediaType == MediaType.VIDEO ? "V: " : "A: ";

        extractor = new MediaExtractor();
        // fileFrom 1 opens the path through AssetLoader, 0 hands the path straight to the
        // extractor, and any other value throws.
        if (metadata.fileFrom == 1) {
            AssetFileDescriptor afd = AssetLoader.INSTANCE.openAssetFd(metadata.filePath);
            try {
                extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // The asset descriptor is closed once setDataSource has returned, whether or not
                // it succeeded.
                afd.close();
            }
        } else if (metadata.fileFrom == 0) {
            extractor.setDataSource(metadata.filePath);
        } else {
            throw new RuntimeException("unsupported.");
        }
        int trackIndex = findTrack(metadata.mediaType, extractor);
        this.trackIndex = trackIndex;
        if (trackIndex < 0) {
            // The extractor is released here because a constructor that throws leaves no object on
            // which release could be called.
            extractor.release();
            throw new Exception("No track found for " + (metadata.mediaType == MediaType.AUDIO ? "audio" : "video"));
        }

        extractor.selectTrack(trackIndex);
        format = extractor.getTrackFormat(this.trackIndex);

        if (metadata.mediaType == MediaType.VIDEO) {
            loadSyncSamples();
        }

        bufferInfo = new MediaCodec.BufferInfo();
        ExportDebug.log("MediaExtractor.KEY_FRAME_RATE");

        released = false;

        // The track's own duration is preferred; the metadata duration is used only when the
        // format lacks it.
        if (format.containsKey(MediaFormat.KEY_DURATION)) {
            durationUs = format.getLong(MediaFormat.KEY_DURATION);
        } else {
            durationUs = metadata.durationUs;
        }
    }

    /**
     * Returns the index of the first track whose mime starts with "audio" for AUDIO or "video" for
     * any other type, or -1 when no track matches.
     */
    private int findTrack(MediaType mediaType, MediaExtractor mediaExtractor) {
        String compareTarget = mediaType == MediaType.AUDIO ? "audio" : "video";
        int i = 0;
        for (; i < mediaExtractor.getTrackCount(); i++) {
            MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(compareTarget)) {
                break;
            }
        }
        if (i < mediaExtractor.getTrackCount()) {
            return i;
        } else {
            return -1;
        }
    }

    // ================= 同步帧 =================

    private void loadSyncSamples() {
        // Loads only on the first call, and starts the interval at the first two key frame times,
        // so the list must hold at least two entries.
        if (syncSampleTimes.isEmpty()) {
            syncSampleTimes.addAll(KeyFrameTimesManager.INSTANCE.getKeyFrameTimes(metadata));
            keyFrameStartUs = syncSampleTimes.get(0);
            keyFrameEndUs = syncSampleTimes.get(1);
        }
    }

    /**
     * Keeps [keyFrameStartUs, keyFrameEndUs) around presentationTimeUs, returning early while it
     * still fits. At or past durationUs the interval runs from the second-to-last key frame to
     * durationUs. Otherwise a binary search finds neighbours with start <= pts < end: for times
     * [0, 2000000, 4000000, 6000000] and pts 3000000 the first probe is index 2 (4000000), pts is
     * below it and index 1 (2000000) is <= pts, giving [2000000, 4000000).
     */
    private void updateKeyFrameRange() {
        if (syncSampleTimes.isEmpty()) {
            return;
        }
        if (presentationTimeUs >= keyFrameStartUs && presentationTimeUs < keyFrameEndUs) {
            return;
        }
        // Holds the list size here and is reused below as the probe index.
        int midIndex = syncSampleTimes.size();
        if (presentationTimeUs >= durationUs) {
            keyFrameStartUs = syncSampleTimes.get(midIndex - 2);
            keyFrameEndUs = durationUs;
        } else {
            // 二分查找当前 pts 所在的关键帧区间
            int leftIndex = 0;
            int rightIndex = midIndex;
            while (rightIndex - leftIndex > 1) {
                midIndex = (leftIndex + rightIndex) / 2;
                Long midValue = syncSampleTimes.get(midIndex);
                if (presentationTimeUs == midValue) {
                    leftIndex = midIndex;
                    rightIndex = midIndex + 1;
                    break;
                } else if (presentationTimeUs < midValue) {
                    if (syncSampleTimes.get(midIndex - 1) <= presentationTimeUs) {
                        leftIndex = midIndex - 1;
                        rightIndex = midIndex;
                        break;
                    } else {
                        rightIndex = midIndex;
                    }
                } else {
                    if (presentationTimeUs < syncSampleTimes.get(midIndex + 1)) {
                        leftIndex = midIndex;
                        rightIndex = midIndex + 1;
                        break;
                    } else {
                        leftIndex = midIndex;
                    }
                }
            }
            keyFrameStartUs = syncSampleTimes.get(leftIndex);
            keyFrameEndUs = syncSampleTimes.get(rightIndex);
            ExportDebug.log("I-Frame: " + keyFrameStartUs + "  Next I-Frame: " + keyFrameEndUs);
        }
    }

    /**
     * Wraps an existing OES texture so that rendered video frames reach GL; the new Surface is
     * what startCodec gives to configure.
     */
    public void initSurface(int existingOESTextureId) {
        surfaceTexture = new SurfaceTexture(existingOESTextureId);
        surfaceTexture.setOnFrameAvailableListener(frameAvailableListener);
        surface = new Surface(surfaceTexture);
    }

    /**
     * Each pass queues at most one input sample, then drains output until a frame or a try-again
     * result. Returns true right after one frame is output and false when there is no codec, at
     * end of stream, or after 100 passes with no output, each pass waiting up to 1 ms for input
     * and 3 ms for output.
     */
    public boolean decodeFrame() {
        if (codec == null) {
            return false;
        }
        int fetchCount = 100;
        int tryCount = 0;
        while (true) {
            if (tryCount >= fetchCount) return false;
            boolean needToRender = false;
            // 关联输入buffer
            int inIndex = codec.dequeueInputBuffer(1000);
            if (inIndex > -1) {
                ByteBuffer inBuffer = codec.getInputBuffers()[inIndex];
                int sampleSize = extractor.readSampleData(inBuffer, 0);
                if (sampleSize < 0) {
                    // When the extractor has no more samples an empty buffer flagged end-of-stream
                    // is queued; the codec answers with an end-of-stream output buffer, which this
                    // method reports as false.
                    codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    ExportDebug.log(logTag + "Dec: input: EOS");
                } else {
                    int trackIndex = extractor.getSampleTrackIndex();
                    if (trackIndex != this.trackIndex) {
                        ExportDebug.log(logTag + "WEIRD: got sample from track " + trackIndex + ", expected " + this.trackIndex);
                    }
                    long presentationTimeUs = extractor.getSampleTime();
                    codec.queueInputBuffer(inIndex, 0, sampleSize, presentationTimeUs, 0);
                    // Advancing after queueing makes the next pass read the following sample.
                    boolean advanceResult = extractor.advance();
                    ExportDebug.log(logTag + "Dec: input: " + presentationTimeUs + " advance:" + advanceResult);
                }
            } else {
                ExportDebug.log(logTag + "无可用 input buffer inputIndex->" + inIndex);
            }

            // 适配 pts 输出buffer
            while (true) {
                int outIndex = codec.dequeueOutputBuffer(bufferInfo, 3000);
                if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    ExportDebug.log(logTag + "Dec: no output available tryTimes->" + tryCount);
                    // Only try-again results count toward the 100-pass limit; the loop then goes
                    // back to feeding input.
                    tryCount++;
                    break;
                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    ExportDebug.log(logTag + "Dec: output buffers changed");
                    // Buffer and format change notices consume no pass; output is polled again at
                    // once.
                    continue;
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    ExportDebug.log(logTag + "Dec: output format changed");
                    continue;
                } else if (outIndex >= 0) {
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        ExportDebug.log(logTag + "Dec: output: EOS");
                        // 输出结束时 pts 设为时长
                        presentationTimeUs = this.durationUs;
                        outputEos = true;
                        codec.releaseOutputBuffer(outIndex, false);
                        return false;
                    }

                    // From here presentationTimeUs is the field, since the local of the same name
                    // was scoped to the input branch.
                    lastPresentationTimeUs = this.presentationTimeUs;
                    presentationTimeUs = bufferInfo.presentationTimeUs;
                    outputEos = false;
                    // Must run after presentationTimeUs is updated so the interval follows the new
                    // frame.
                    updateKeyFrameRange();
                    ExportDebug.log(logTag + "Dec: output: " + presentationTimeUs + " " + (presentationTimeUs - lastPresentationTimeUs));

                    // 由监听器决定是否渲染该帧
                    if (frameListener != null) {
                        // Without a listener needToRender stays false and every frame is dropped.
                        needToRender = frameListener.onFrameDecoded(BaseDecoder.this, codec.getOutputBuffers()[outIndex], bufferInfo);
                        ExportDebug.log(logTag + "Dec: render->" + needToRender);
                    }
                    // Releasing with render true sends the frame to the surface, which later fires
                    // onFrameAvailable.
                    codec.releaseOutputBuffer(outIndex, needToRender);
                    return true;
                } else {
                    throw new RuntimeException("unexpected result from dequeueOutputBuffer: " + outIndex);
                }
            }
        }
    }

    public long getPresentationTimeUs() {
        return presentationTimeUs;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public long getKeyFrameEndUs() {
        return keyFrameEndUs;
    }

    public boolean isOutputEos() {
        return outputEos;
    }

    /**
     * Frees the surface texture, surface, codec and extractor in that order, catching codec stop
     * and release failures separately so one failing step does not skip the next. Fields are
     * nulled, so a second call does nothing more and decodeFrame and seekTo return early.
     */
    public void release() {
        released = true;
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                Log.e("BaseDecoder", "release: ", e);
            }
            try {
                codec.release();
            } catch (Exception e) {
                Log.e("BaseDecoder", "release: ", e);
            }
            codec = null;
        }
        try {
            if (extractor != null) {
                extractor.release();
            }
        } catch (Exception e) {
            Log.e("BaseDecoder", "release: ", e);
        } finally {
            extractor = null;
        }
    }

    /**
     * Clamps the target to durationUs, moves the extractor to the key frame at or before it and
     * flushes the codec so decoding restarts there. presentationTimeUs becomes the extractor's
     * sample time, which can be earlier than the target, or the target itself if reading that time
     * throws.
     */
    public void seekTo(long seekPosUs) {
        if (codec == null || extractor == null) {
            return;
        }
        //        跳帧seek
        if (seekPosUs > durationUs) {
            seekPosUs = durationUs;
        }
        extractor.seekTo(seekPosUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        try {
            codec.flush();
        } catch (Exception e) {
            Log.e("BaseDecoder", "seekTo: ", e);
        }

        try {
            this.presentationTimeUs = extractor.getSampleTime();
        } catch (Exception e) {
            Log.e("BaseDecoder", "seekTo: ", e);
            this.presentationTimeUs = seekPosUs;
        }
        outputEos = false;

        ExportDebug.log(logTag + "Dec: seekTo: " + seekPosUs);
    }


    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Creates a decoder for the track mime and tries configure and start with width and height
     * both set to each value from 100 to 1999, keeping the first that succeeds. These values
     * overwrite KEY_WIDTH and KEY_HEIGHT in the track format. If every attempt fails, the last
     * exception is rethrown. On success the thread then sleeps 100 ms before returning.
     */
    public void startCodec() throws Exception {
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        boolean success = false;
        Exception lastException = null;
        int i;
        for (i = 100; i < 2000; ++i) {
            format.setInteger(MediaFormat.KEY_WIDTH, i);
            format.setInteger(MediaFormat.KEY_HEIGHT, i);
            try {
                codec.configure(format, surface, null, 0);
                codec.start();
            } catch (Exception e) {
                lastException = e;
                continue;
            }
            success = true;
            Log.e("decoder init", "decoder W:" + i);
            break;
        }

        if (!success) {
            throw lastException;
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "BaseDecoder{" +
                "decoder=" + codec +
                ", outputEOS=" + outputEos +
                ", released=" + released +
                '}';
    }

    /**
     * onFrameAvailable runs from the SurfaceTexture callback when a rendered frame reaches the
     * texture; onFrameDecoded runs inside decodeFrame for each output buffer, and its result
     * decides whether that frame is rendered.
     */
    public interface FrameListener {
        void onFrameAvailable(SurfaceTexture surfaceTexture);

        boolean onFrameDecoded(BaseDecoder videoDecoder, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);
    }
}
