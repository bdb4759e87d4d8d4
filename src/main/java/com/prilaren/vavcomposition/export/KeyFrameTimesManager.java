/*
 * Computes and caches, per video, the sync-sample times in microseconds on one background worker
 * thread. enqueue puts a video on a blocking queue. The worker takes it, tracks it in
 * processingList while MediaExtractor probes the file, then under lock stores the list in
 * keyFrameCache or adds the video to failedList, and calls notifyAll. getKeyFrameTimes returns a
 * copy of a cached list at once; otherwise it enqueues a video that is nowhere yet and waits on
 * lock until the video reaches the cache or the failed list.
 */
package com.prilaren.vavcomposition.export;

import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class KeyFrameTimesManager {

    /**
     * Constructing it starts the worker, so the first use of the class starts the thread.
     */
    public static final KeyFrameTimesManager INSTANCE = new KeyFrameTimesManager();

    private final Object lock = new Object();

    /**
     * Keyed by MediaMetadata, so hits depend on its equals and hashCode; it is written only while
     * holding lock.
     */
    private final HashMap<MediaMetadata, ArrayList<Long>> keyFrameCache = new HashMap<>();

    private final BlockingQueue<MediaMetadata> pendingQueue = new LinkedBlockingQueue<>();
    private final List<MediaMetadata> processingList = Collections.synchronizedList(new ArrayList<>());
    private final List<MediaMetadata> failedList = Collections.synchronizedList(new ArrayList<>());

    private volatile boolean running = false;

    private KeyFrameTimesManager() {
        startWorker();
    }

    /**
     * Returns null for an empty path, a file without a video track or any exception, which the
     * worker records as a failure; a video already cached returns the stored list.
     */
    private ArrayList<Long> extractKeyFrameTimes(MediaMetadata mmd) {
        if (TextUtils.isEmpty(mmd.filePath)) {
            return null;
        }

        if (keyFrameCache.keySet().contains(mmd)) {
            return keyFrameCache.get(mmd);
        }

        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            // the file is read from the app's assets
            if (mmd.fileFrom == 1) {
                try (AssetFileDescriptor afd = AssetLoader.INSTANCE.openAssetFd(mmd.filePath)) {
                    mediaExtractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
            } else {
                mediaExtractor.setDataSource(mmd.filePath);
            }
            int trackIndex = findVideoTrack(mediaExtractor);
            if (trackIndex < 0) {
                throw new Exception("No track found for video");
            }
            mediaExtractor.selectTrack(trackIndex);
            MediaFormat format = mediaExtractor.getTrackFormat(trackIndex);
            long duration = format.getLong(MediaFormat.KEY_DURATION);

            ArrayList<Long> keyFrameTimes = new ArrayList<>();
            long seekTime = 0;
            final long minInterval = 500 * 1000;
            // Probes every 500 ms for the next sync sample at or after that time and skips
            // duplicates. A 2 s clip with sync samples at 0 and 1 s probes 0, 0.5, 1 and 1.5 s and
            // collects 0, 1,000,000 and -1, because getSampleTime gives -1 when no sample follows.
            for (; seekTime < duration; seekTime += minInterval) {
                mediaExtractor.seekTo(seekTime, MediaExtractor.SEEK_TO_NEXT_SYNC);
                long keyFrameSeekTime = mediaExtractor.getSampleTime();
                if (!keyFrameTimes.contains(keyFrameSeekTime)) {
                    keyFrameTimes.add(keyFrameSeekTime);
                }
            }
            // The list ends with the duration. A trailing -1 is replaced, which turns the example
            // into 0, 1,000,000, 2,000,000; otherwise the duration is appended. A zero duration
            // leaves the list empty, so get throws and the catch returns null.
            if (keyFrameTimes.get(keyFrameTimes.size() - 1) < 0) {
                keyFrameTimes.set(keyFrameTimes.size() - 1, duration);
            } else {
                keyFrameTimes.add(duration);
            }

            return keyFrameTimes;
        } catch (Exception e) {
            return null;
        } finally {
            mediaExtractor.release();
        }
    }

    private int findVideoTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video")) {
                return i;
            }
        }
        return -1;
    }

    private void startWorker() {
        running = true;
        // The thread's uncaught-exception handler is empty, and the task loops on take until it
        // sees the thread interrupted.
        Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r);
            t.setName("VideoKeyFrameTimesManag");
            t.setUncaughtExceptionHandler((thread, e) -> {
            });
            return t;
        }).execute(() -> {
            while (!Thread.interrupted()) {
                try {
                    MediaMetadata mmd = pendingQueue.take();
                    processingList.add(mmd);
                    ArrayList<Long> keyFrameTimes = extractKeyFrameTimes(mmd);
                    // The result is stored and notifyAll is called under lock, which wakes callers
                    // waiting in getKeyFrameTimes.
                    synchronized (lock) {
                        if (keyFrameTimes != null) {
                            keyFrameCache.put(mmd, keyFrameTimes);
                        } else {
                            failedList.add(mmd);
                        }
                        processingList.remove(mmd);
                        lock.notifyAll();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            running = false;
        });
    }

    public void enqueue(MediaMetadata mmd) {
        if (TextUtils.isEmpty(mmd.filePath)) {
            return;
        }
        synchronized (lock) {
            if (keyFrameCache.keySet().contains(mmd)) {
                return;
            }
        }
        // A fresh worker starts only if the previous loop has ended.
        if (!running) {
            startWorker();
        }
        pendingQueue.add(mmd);
    }

    /**
     * thread blocking method
     * return empty list, if run into errors;
     *
     * @param mmd video to querying
     */
    public ArrayList<Long> getKeyFrameTimes(MediaMetadata mmd) {
        // Empty paths and recorded failures get a new empty list at once, without waiting.
        if (TextUtils.isEmpty(mmd.filePath)) {
            return new ArrayList<>();
        }
        if (failedList.contains(mmd)) {
            return new ArrayList<>();
        }
        synchronized (lock) {
            if (keyFrameCache.keySet().contains(mmd)) {
                // Returns a clone, so callers can change their copy without touching the cache.
                return (ArrayList<Long>) keyFrameCache.get(mmd).clone();
            }
        }
        // Enqueues only when the video is nowhere yet, so repeated calls while it is queued or in
        // progress just wait.
        if (!pendingQueue.contains(mmd) && !processingList.contains(mmd)
                && !failedList.contains(mmd)
                && !keyFrameCache.keySet().contains(mmd)) {
            enqueue(mmd);
        }
        synchronized (lock) {
            while (!failedList.contains(mmd) && !keyFrameCache.keySet().contains(mmd)) {
                try {
                    // Rechecks at least every 300 ms and has no overall timeout, so the call
                    // blocks until the worker records the video. An interrupt is printed and the
                    // waiting continues.
                    lock.wait(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (failedList.contains(mmd) || !keyFrameCache.keySet().contains(mmd)) {
                return new ArrayList<>();
            } else {
                return (ArrayList<Long>) keyFrameCache.get(mmd).clone();
            }
        }
    }
}
