/*
 * Renders frames through OpenGL into a hardware H.264 encoder's input surface, can encode PCM from
 * an AudioSource to AAC, and muxes both into an MP4 file. startExport queues work on a single
 * event thread, which submits the whole export to a single encode thread. That thread creates the
 * muxer, the codecs and the EGL surface, then loops once per frame: the listener draws at the
 * current time, video output is drained, and audio is fed up to the same timestamp. At the end
 * both encoders are drained to end of stream, resources are released, and the temporary file is
 * renamed onto the destination. Results and progress reach the ExportListener on the event thread,
 * while a lock-guarded state (0 idle, 1 running, 2 cancel requested, 3 destroyed) orders
 * startExport, cancel and destroy.
 */
package com.prilaren.vavcomposition.export;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.opengl.EGLSurface;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.view.AppContext;

import gl.EglCore;

import com.prilaren.vavcomposition.audio.AudioFormat;
import com.prilaren.vavcomposition.utils.file.FileUtils;

import app.media.engine.render.gl.WindowRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The codec, muxer and EGL fields are touched from the encode thread, and the ExportListener
 * callbacks run on the event thread.
 */
public class GLVideoExporter {
    private static final String TAG = "GLVideoExporter";
    private static final String MIME_TYPE = "video/avc";
    /**
     * Wait of 1 ms per dequeueOutputBuffer call, so draining the video encoder never blocks a
     * frame for long.
     */
    private static final long TIMEOUT_USEC = 1000L;

    private final ExportListener2 listener;
    private final AudioSource audioSource;


    private EGLSurface eglSurface;
    private EglCore eglCore;
    private MediaCodec videoEncoder;
    private MediaCodec.BufferInfo videoBufferInfo;
    private MediaMuxer muxer;
    private Surface inputSurface;
    private ExportConfig task;
    private boolean muxerStarted;
    /**
     * -1 means the video track has not been added to the muxer yet; the drain methods use this to
     * decide when the muxer may start.
     */
    private int videoTrack = -1;
    private ExportListener callback;
    private final ExecutorService encodeExecutor;
    private final ExecutorService eventExecutor;
    /**
     * Assigned on the event thread, where reportResult later reads it; both run on the same single
     * thread, so the assignment always comes first.
     */
    private Future<?> exportFuture;
    private AudioFormat audioFormat;

    //=========debug
    private final Date date = new Date();
    /**
     * Accumulated milliseconds per export phase, logged by reportResult once an export ends.
     */
    private long vRenderTime;
    private long vSwapTime;
    private long vMuxTime;
    private long audioEncMuxTime;
    private long startTime;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    {
        // GMT keeps a millisecond duration free of any zone offset when it is formatted as a clock
        // time, so 1500 ms prints as 00:00:01.500.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Empty array used only as a monitor for state changes.
     */
    private final int[] lock = new int[0];
    /**
     * 0 idle, 1 running, 2 cancel requested, 3 destroyed; reads in the encode loop rely on
     * volatile rather than the lock.
     */
    private volatile int state = 0;

    public GLVideoExporter(@NonNull ExportListener2 listener, AudioSource audioSource) {
        this.listener = listener;
        this.audioSource = audioSource;
        // A single thread keeps progress and finish callbacks in order, and it is the thread that
        // blocks on exportFuture.
        eventExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r);
            thread.setName("Export Event");
            return thread;
        });
        // A single thread keeps every codec and EGL call on one thread, which matters because an
        // EGL surface is made current to the thread that calls makeCurrent.
        encodeExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r);
            thread.setName("Export Enc&Mux");
            return thread;
        });
        // The empty task makes the executor start its worker thread now rather than at the first
        // export.
        encodeExecutor.execute(() -> {
        });

    }

    private static void log(String msg) {
        Log.e(TAG, "DEBUG_EXPORT_TIME_COST: " + msg);
    }

    /**
     * Guards the public entry points once destroy has moved the state to 3.
     */
    private void checkNotAbandoned() {
        synchronized (lock) {
            if (state == 3) throw new IllegalStateException("abandoned.");
        }
    }

    /**
     * Pulls encoded AAC from the audio encoder and writes it to the muxer. It returns true only
     * after writing the end-of-stream buffer, and false when nothing arrives within 1 ms, when the
     * output buffers change, or when the audio track was just added but the video track is still
     * missing.
     */
    private boolean drainAudioEncoder() {
        while (true) {
            // The timeout is in microseconds, so this waits at most 1 ms.
            int encoderStatus = audioEncoder.dequeueOutputBuffer(audioBufferInfo, 1000L);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // 没有可用数据
                Log.d(TAG, "no audio encoder output buffer");
                return false;
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.d(TAG, "audio encoder: output buffers changed");
                audioOutputBuffers = audioEncoder.getOutputBuffers();
                return false;
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.d(TAG, "audio encoder: output format changed");
                // A second format change would need a second track, and the muxer takes new tracks
                // only before it starts.
                if (audioTrack >= 0) {
                    throw new RuntimeException("audio encoder changed its output format again?");
                }
                if (muxerStarted) {
                    throw new RuntimeException("???");
                }
                MediaFormat newFormat = audioEncoder.getOutputFormat();
                audioOutputBuffers = audioEncoder.getOutputBuffers();
                audioTrack = muxer.addTrack(newFormat);
                // Whichever encoder reports its format last starts the muxer, so both tracks are
                // added before start.
                if (videoTrack != -1) {
                    muxer.start();
                    muxerStarted = true;
                } else {
                    // The muxer is not started yet, so no sample may be written; the feeding loop
                    // stops feeding audio in this state until video adds its track.
                    return false;
                }
            } else {
                @SuppressWarnings("deprecation")
                ByteBuffer encodedData = audioOutputBuffers[encoderStatus];
                if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    Log.d(TAG, "audio encoder: codec config buffer");
                    // Simply ignore codec config buffers.
                    audioEncoder.releaseOutputBuffer(encoderStatus, false);
                    break;
                }
                Log.d(TAG, "audio encoder: returned buffer for time "
                        + audioBufferInfo.presentationTimeUs);
                // Empty buffers, such as one that only carries the end-of-stream flag, are skipped
                // but still released back to the codec.
                if (audioBufferInfo.size != 0) {
                    muxer.writeSampleData(audioTrack, encodedData, audioBufferInfo);
                }
                audioEncoder.releaseOutputBuffer(encoderStatus, false);
                if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.d(TAG, "audio encoder: EOS");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Output buffer array of the audio encoder, indexed by the value dequeueOutputBuffer returns.
     */
    private ByteBuffer[] audioOutputBuffers = null;
    private int audioTrack = -1;
    private MediaCodec audioEncoder;
    private MediaCodec.BufferInfo audioBufferInfo;
    /**
     * Count of PCM frames queued so far; audio timestamps are derived from it and the sample rate.
     */
    private int audioSampleIndex;

    /**
     * Same draining scheme as the audio side, but a format change starts the muxer at once when
     * the export has no audio or the audio track is already added. Each written sample posts a
     * progress update to the event thread.
     */
    private boolean drainVideoEncoder() {
        while (true) {
            int encoderStatus = videoEncoder.dequeueOutputBuffer(videoBufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Log.e(TAG, "no video encoder output buffer");
                return false;
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.e(TAG, "video encoder: output buffers changed");
                // Unlike the audio side, this keeps looping and dequeues again with the refreshed
                // array.
                outputBuffers = videoEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.e(TAG, "video encoder: output format changed");
                if (muxerStarted) {
                    throw new RuntimeException("???");
                }
                MediaFormat newFormat = videoEncoder.getOutputFormat();
                outputBuffers = videoEncoder.getOutputBuffers();

                videoTrack = muxer.addTrack(newFormat);
                // With audio enabled the muxer must wait for the audio track, because tracks
                // cannot be added after start.
                if (!task.hasAudio || audioTrack != -1) {
                    muxer.start();
                    muxerStarted = true;
                } else {
                    return false;
                }
            } else {
                Log.e(TAG, "video encoder: returned output buffer: " + encoderStatus);
                Log.e(TAG, "video encoder: returned buffer of size " + videoBufferInfo.size);
                @SuppressWarnings("deprecation")
                ByteBuffer encodedData = outputBuffers[encoderStatus];
                if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    Log.e(TAG, "video encoder: codec config buffer");
                    // Simply ignore codec config buffers.
                    videoEncoder.releaseOutputBuffer(encoderStatus, false);
                    break;
                }

                if (videoBufferInfo.size != 0) {
                    muxer.writeSampleData(videoTrack, encodedData, videoBufferInfo);
                    // Copied to a local because videoBufferInfo is reused by the next dequeue
                    // before the event thread runs the callback.
                    final long presentationTimeUs = videoBufferInfo.presentationTimeUs;
                    eventExecutor.execute(() -> callback.onProgress(presentationTimeUs, task.durationUs));
                    Log.e(TAG, "video encoder: returned buffer for time "
                            + videoBufferInfo.presentationTimeUs);
                }
                videoEncoder.releaseOutputBuffer(encoderStatus, false);
                if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.e(TAG, "video encoder: EOS");
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Posts the end of an export to the event thread: it waits for the encode task to return,
     * resets the state to 0, logs the phase timings, then calls onFinished. The codes are 1000 for
     * success, 1001 for cancel, 1002 for file errors, 1003 for codec errors, 1004 for draw or
     * audio setup errors and 1006 for anything else.
     */
    private void reportResult(int code, String desc, Throwable throwable) {
        final EndCause endCause = new EndCause(code, desc, throwable);
        eventExecutor.execute(() -> {
            try {
                // The encode task calls reportResult just before it returns, so get() waits only
                // for that return; an exception from the task surfaces here and onFinished is not
                // called.
                exportFuture.get();
                exportFuture = null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            synchronized (lock) {
                // Idle is set only once the encode task has returned, so a new startExport cannot
                // run while the old task still holds the codec fields.
                state = 0;
            }
            log("=========================================");
            log(String.valueOf(task));
            date.setTime(vRenderTime);
            log("vRender->" + dateFormat.format(date));
            date.setTime(vSwapTime);
            log("vSwap->" + dateFormat.format(date));
            date.setTime(vMuxTime);
            log("vMux->" + dateFormat.format(date));
            date.setTime(audioEncMuxTime);
            log("aEncMux->" + dateFormat.format(date));
            date.setTime(System.currentTimeMillis() - startTime);
            log("total->" + dateFormat.format(date));
            log("-----------------------------------------------");
            callback.onFinished(task, endCause);
        });
    }

    /**
     * Stops, releases and nulls each resource that exists, so a second call does nothing. eglCore
     * itself is kept so that later exports reuse it, and destroy releases it.
     */
    private void releaseCodecs() {
        if (audioEncoder != null) {
            audioEncoder.stop();
            audioEncoder.release();
            audioEncoder = null;
        }
        if (videoEncoder != null) {
            videoEncoder.stop();
            videoEncoder.release();
            videoEncoder = null;
        }
        if (eglSurface != null) {
            // The surface is current on this thread and is detached before it is released.
            eglCore.makeNothingCurrent();
            eglCore.releaseSurface(eglSurface);
            eglSurface = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (muxer != null) {
            // MediaMuxer.stop throws on a muxer that never started, so stop is called only after a
            // start.
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
            muxerStarted = false;
        }
    }

    /**
     * Allowed only when idle; it throws while running or cancelling. eglCore release is queued on
     * the encode thread that created it, and both executors finish queued work before shutting
     * down.
     */
    public void destroy() {
        synchronized (lock) {
            if (state == 3) Log.i(TAG, "destroy: already abandoned.");
            else if (state == 0) {
                state = 3;
                if (eglCore != null) {
                    encodeExecutor.execute(eglCore::release);
                }
                encodeExecutor.shutdown();
                eventExecutor.shutdown();
            } else throw new IllegalStateException("must stop running before destroy.");
        }
    }

    /**
     * Only moves running (1) to cancel requested (2); the encode loop sees 2 at the next frame and
     * treats that frame as the last. When idle it does nothing.
     */
    public void cancel() {
        checkNotAbandoned();
        synchronized (lock) {
            if (state == 2) return;
            if (state == 1) state = 2;
        }
    }

    /**
     * Claims the running state under the lock, so a second concurrent call fails, then resets the
     * timings and queues the export.
     */
    public void startExport(@NonNull ExportConfig task, @NonNull ExportListener callback) {
        checkNotAbandoned();
        synchronized (lock) {
            if (state != 0) {
                throw new IllegalStateException("already running.");
            }
            state = 1;
        }
        this.callback = callback;
        this.task = task;
        this.startTime = System.currentTimeMillis();
        this.vRenderTime = 0;
        this.vSwapTime = 0;
        this.vMuxTime = 0;
        this.audioEncMuxTime = 0;
        // Submitting from the event thread makes exportFuture be written on the same thread that
        // later reads it.
        eventExecutor.execute(() -> {
            exportFuture = encodeExecutor.submit(() -> {
                // Output goes to a uniquely named file beside the destination and is renamed over
                // it only on success.
                final String tempPath = this.task.destPath + "_" + (UUID.randomUUID().toString());

                // Track indices restart at -1 for each export because the drain methods treat -1
                // as not yet added.
                videoTrack = -1;
                audioTrack = -1;
                muxerStarted = false;
                try {
                    try {
                        // 创建MediaMuxer
                        if (!new File(this.task.destPath).exists()) {
                            throw new FileNotFoundException(this.task.destPath);
                        }
                        FileUtils.createFile(tempPath);
                        muxer = new MediaMuxer(tempPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    } catch (IOException e) {
                        Log.e(TAG, "GLVideoExporter: ", e);
                        releaseCodecs();
                        reportResult(1002, "创建MediaMuxer失败，检查输出路径是否存在且具有访问权限", e);
                        return;
                    }
                    // 创建编码器
                    try {
                        videoEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
                    } catch (IOException e) {
                        Log.e(TAG, "runExport: ", e);
                        releaseCodecs();
                        reportResult(1003, "创建编码器失败", e);
                        return;
                    }

                    final MediaFormat videoFormat = MediaFormat.createVideoFormat(MIME_TYPE, this.task.width, this.task.height);
                    // Surface color format means frames come from a Surface rendered by GL rather
                    // than from byte buffers.
                    videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                    videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.task.bitRate);
                    videoFormat.setFloat(MediaFormat.KEY_FRAME_RATE, this.task.frameRate);
                    videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, this.task.iFrameInterval);

                    try {
                        videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        Thread.sleep(200);
                    } catch (Exception e) {
                        Log.e(TAG, "runExport: ", e);
                        Log.e(TAG, "runExport: " + this.task);
                        releaseCodecs();
                        reportResult(1003, "编码器配置失败， 尝试减小尺寸，降低码率,在导出前释放其他硬件解码器资源占用。", e);
                        return;
                    }

                    // MediaCodec requires the input surface to be created after configure and
                    // before start.
                    inputSurface = videoEncoder.createInputSurface();

                    try {
                        videoEncoder.start();
                        Thread.sleep(200);
                    } catch (Exception e) {
                        Log.e(TAG, "runExport: ", e);
                        releaseCodecs();
                        reportResult(1003, "编码器start失败???", e);
                        return;
                    }

                    if (eglCore == null) {
                        // FLAG_RECORDABLE lets the EGL config render into an encoder surface; the
                        // core is created once and reused.
                        eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
                    }
                    // Everything drawn into this window surface becomes encoder input.
                    eglSurface = eglCore.createWindowSurface(inputSurface);
                    eglCore.makeCurrent(eglSurface);
                    // 创建渲染器与绘制
                    final WindowRenderer outputRenderer = new WindowRenderer(eglCore, eglSurface, this.task.width, this.task.height);
                    // Frame step in microseconds, truncated: at 30 fps it is 1,000,000 / 30 =
                    // 33,333.
                    final long frameDif = (long) (TimeUnit.SECONDS.toMicros(1) * 1d / this.task.frameRate);
                    long currentTime = 0;
                    final long endTime = this.task.durationUs;
                    final int frameWidth = this.task.width;
                    final int frameHeight = this.task.height;
                    try {
                        // A throw from onSetup releases the codecs, deletes the destination path
                        // and reports 1004.
                        listener.onSetup(this.task, frameWidth, frameHeight);
                    } catch (Throwable e) {
                        Log.e(TAG, "runExport: ", e);
                        releaseCodecs();
                        FileUtils.deleteFileByPath(this.task.destPath);
                        reportResult(1004, "绘制异常", e);
                        return;
                    }
                    // 循环编码
                    videoBufferInfo = new MediaCodec.BufferInfo();

                    // Audio setup comes after the video encoder and the listener setup, so an
                    // audio failure still reports through releaseCodecs.
                    if (task.hasAudio) {
                        try {
                            audioFormat = audioSource.getAudioFormat();
                        } catch (Exception e) {
                            Log.e(TAG, "runExport: ", e);
                            releaseCodecs();
                            reportResult(1004, "audioInput init error.", e);
                            return;
                        }

                        MediaFormat audioMediaFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", audioFormat.getSampleRate(), audioFormat.getChannelCount());
                        audioMediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                        audioMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, audioFormat.getChannelConfig());
                        audioMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.task.audioBitRate);
                        // KEY_PCM_ENCODING is only available from API 24 (N).
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            audioMediaFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, audioFormat.getEncoding());
                        }
                        audioMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, audioFormat.getChannelCount());
                        // Room for 1024 PCM frames per input buffer; with 16-bit stereo, 4 bytes
                        // per frame, that is 4096 bytes.
                        audioMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, audioFormat.getBytesPerFrame() * 1024);

                        try {
                            audioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
                        } catch (Exception e) {
                            Log.e(TAG, "runExport: ", e);
                            releaseCodecs();
                            reportResult(1003, "audio mediaCodec create failed.", e);
                            return;
                        }

                        try {
                            audioEncoder.configure(audioMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        } catch (Exception e) {
                            Log.e(TAG, "runExport: ", e);
                            releaseCodecs();
                            reportResult(1003, "audio mediaCodec configure failed.", e);
                            return;
                        }
                        try {
                            audioEncoder.start();
                            Thread.sleep(200);
                        } catch (Exception e) {
                            Log.e(TAG, "runExport: ", e);
                            releaseCodecs();
                            reportResult(1003, "audio mediaCodec start failed.", e);
                            return;
                        }
                        // The audio timeline restarts at zero for each export.
                        audioSampleIndex = 0;
                        audioBufferInfo = new MediaCodec.BufferInfo();
                    }

                    // One iteration per video frame, at presentation times 0, frameDif, 2 ×
                    // frameDif and so on.
                    do {
                        boolean endOfStream = false;
                        // The frame that reaches the duration, or the first frame after a cancel,
                        // is the last one. With a duration of 1,000,000 µs at 33,333 µs per step,
                        // frame 30 is at 999,990, and the next step, 1,033,323, is clamped to
                        // 1,000,000 and drawn as the final frame.
                        if (currentTime >= endTime || state == 2) { //最后一帧
                            if (currentTime > endTime) {
                                currentTime = endTime;
                            }
                            endOfStream = true;
                        }

                        // EGL takes nanoseconds, so microseconds are multiplied by 1000.
                        eglCore.setPresentationTime(eglSurface, currentTime * 1000);
                        try {
                            listener.onDraw(this.task, outputRenderer, currentTime);
                        } catch (Exception e) {
                            Log.e(TAG, "runExport: ", e);
                            releaseCodecs();
                            FileUtils.deleteFileByPath(this.task.destPath);
                            FileUtils.deleteFileByPath(tempPath);
                            reportResult(1004, "绘制异常", e);
                            return;
                        }
                        Log.e(TAG, "runExport: setPresentationTime->" + currentTime);

                        final long vSwapTime = System.currentTimeMillis();
                        this.vSwapTime += System.currentTimeMillis() - vSwapTime;
                        final long vMuxTime = System.currentTimeMillis();
                        // Drains without waiting for end of stream; the return value only matters
                        // in the final phase.
                        drainVideoEncoder();
                        this.vMuxTime += System.currentTimeMillis() - vMuxTime;
                        if (task.hasAudio) {
                            final long aEncMuxTime = System.currentTimeMillis();
                            // Audio time follows from frames queued, e.g. at 44100 Hz index 44100
                            // gives 1,000,000 µs.
                            long audioTime = audioSampleIndex * 1000000L / audioFormat.getSampleRate();
                            // Feeds audio until it catches up to the current video time. It pauses
                            // while the audio track exists but the video track does not, since
                            // audio output could not be written to an unstarted muxer.
                            while (audioTime < currentTime && (audioTrack < 0 || videoTrack >= 0)) {
                                int index = audioEncoder.dequeueInputBuffer(1_000);//us
                                // No free input buffer within 1 ms; the remaining audio is fed on
                                // later frames.
                                if (index < 0) break;
                                ByteBuffer buffer = audioEncoder.getInputBuffers()[index];
                                buffer.position(0);

                                final int bufferSize = buffer.capacity();
                                // Frames per buffer come from capacity, e.g. 4096 / 4 = 1024. The
                                // index advances by this full amount below, whatever inputSize
                                // reports.
                                int frameSampleSize = (bufferSize / audioFormat.getBytesPerFrame());
                                final int sampleRate = audioFormat.getSampleRate();

                                // A one-element array lets writeSample report how many bytes it
                                // filled.
                                int[] inputSize = new int[]{0};
                                audioSource.writeSample(task, buffer, inputSize, audioTime);

                                Log.d(TAG, "runExport: debug audio encode inputSize->" + inputSize[0] + " bufferSize->" + buffer.capacity());
                                // The buffer is queued with the bytes writeSample reported and
                                // stamped with the audio time the sample was requested for.
                                audioEncoder.queueInputBuffer(index, 0, inputSize[0], audioTime, 0);
                                drainAudioEncoder();

                                audioSampleIndex += frameSampleSize;
                                audioTime = audioSampleIndex * 1000000L / sampleRate;
                            }
                            audioEncMuxTime += System.currentTimeMillis() - aEncMuxTime;
                        }
                        if (endOfStream) {
                            // For surface input, the end of stream is signalled on the encoder
                            // rather than with a flagged buffer.
                            videoEncoder.signalEndOfInputStream();
                            boolean videoEos = false;
                            if (task.hasAudio) {
                                // The audio end marker needs a free input buffer, so this drains
                                // output until one frees up. While the audio track waits on the
                                // video track, video is drained instead, which can add the video
                                // track and start the muxer.
                                int index = audioEncoder.dequeueInputBuffer(1_000);//us
                                // Keeps draining until the encoder frees an input buffer for the
                                // end marker.
                                while (index < 0) {
                                    if (audioTrack < 0 || videoTrack >= 0) drainAudioEncoder();
                                    else videoEos = drainVideoEncoder();
                                    index = audioEncoder.dequeueInputBuffer(1_000);
                                }
                                // The end marker carries the task duration as its timestamp and no
                                // data.
                                audioEncoder.queueInputBuffer(index, 0, 0, task.durationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);//原样设置结束id
                                audioSource.finish();
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                Log.e(TAG, "runExport: ", e);
                            }
                            // Both encoders are drained to end of stream only if the muxer
                            // started; videoEos skips the wait when the video end was already
                            // seen.
                            if (muxerStarted) {
                                boolean encodeDone = videoEos || drainVideoEncoder();
                                while (!encodeDone) {
                                    encodeDone = drainVideoEncoder();
                                }
                                if (task.hasAudio) {
                                    encodeDone = drainAudioEncoder();
                                    while (!encodeDone) {
                                        encodeDone = drainAudioEncoder();
                                    }
                                }
                            }
                            // Releasing first stops the muxer, which finishes the MP4 before the
                            // rename.
                            releaseCodecs();
                            // Holding the lock keeps cancel from changing the state between this
                            // check and the report.
                            synchronized (lock) {
                                // State 1 means the loop ended by reaching the duration: rename,
                                // then scan the file.
                                if (state == 1) {
                                    final File tempFile = new File(tempPath);
                                    final File destFile = new File(this.task.destPath);
                                    boolean rename = false;
                                    Exception exception = null;
                                    try {
                                        rename = tempFile.renameTo(destFile);
                                    } catch (Exception e) {
                                        exception = e;
                                    }
                                    // After a successful rename the temporary path no longer
                                    // exists, so this delete only cleans up after a failed rename.
                                    FileUtils.deleteFileByPath(tempPath);
                                    if (rename) {
                                        // The media scan makes the new file visible to other apps;
                                        // its callback only logs.
                                        MediaScannerConnection.scanFile(AppContext.context, new String[]{this.task.destPath}, null, (path, uri) -> Log.e(TAG, "AAAA onScanCompleted() called with: path = [" + path + "], uri = [" + uri + "]"));
                                        reportResult(1000, "正常导出结束", null);
                                    } else {
                                        reportResult(1002, "file rename failed.", exception);
                                    }
                                } else if (state == 2) {
                                    FileUtils.deleteFileByPath(this.task.destPath);
                                    FileUtils.deleteFileByPath(tempPath);
                                    reportResult(1001, "取消导出", null);
                                } else {
                                    throw new RuntimeException("should not reach here.");
                                }
                            }
                            return;
                        }
                        // Advances by one frame step; the check at the top of the loop decides
                        // whether the next frame is the last.
                        currentTime += frameDif;
                    } while (true);
                } catch (Throwable e) {
                    Log.e(TAG, "runExport: ", e);
                    try {
                        releaseCodecs();
                        if (task.hasAudio) audioSource.finish();
                    } catch (Throwable t) {
                        Log.e(TAG, "runExport: ", t);
                    }
                    synchronized (lock) {
                        FileUtils.deleteFileByPath(this.task.destPath);
                        FileUtils.deleteFileByPath(tempPath);
                        reportResult(1006, "未知异常", e);
                    }
                }
            });
        });
    }

    /**
     * Output buffer array of the video encoder, indexed by the value dequeueOutputBuffer returns.
     */
    private ByteBuffer[] outputBuffers;

}
