/*
 * Reads one media file once, in the constructor, and keeps what it finds in public fields: pixel
 * size, aspect, rotation, duration, frame rate, frame interval, audio presence and, for video,
 * bitrate. The constructor branches on the media type. Images and GIFs are read through BitmapUtil
 * and the GIF library. Video is read through MediaExtractor and then MediaMetadataRetriever, and
 * audio through MediaMetadataRetriever with MediaPlayer as a fallback for duration. Any failure is
 * caught and stored in exception instead of being thrown, so callers check isOk. Equality and
 * hashing use only the path and source, so two reads of the same file are equal whatever they
 * found.
 */
package com.prilaren.vavcomposition.utils.mediametadata;

import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import app.view.AppContext;
import app.media.bitmap.BitmapUtil;
import app.util.function.ObjectUtils;
import com.prilaren.vavcomposition.utils.file.FileUtils;

import pl.droidsonroids.gif.GifAnimationMetaData;

@SuppressWarnings("WeakerAccess")
public final class MediaMetadata {

    private static final String TAG = "MediaMetadata";

    /**
     * Set only when the constructor caught a failure, and left out of Jackson serialization.
     */
    @JsonIgnore
    public Exception exception;

    public MediaType mediaType;
    public String filePath;
    /**
     * Source selector passed unchanged to BitmapUtil and FileUtils; the video branch accepts only
     * 0 and 1.
     */
    public int fileFrom;

    public int w;
    public int h;

    public float aspect;
    /**
     * In degrees, taken from EXIF for images and GIFs or from the video track's rotation key;
     * audio leaves it at 0.
     */
    public float rotDegree;

    /**
     * The reading constructor always sets this to 0.
     */
    public long beginS;
    public long durationUs;
    public double frameRate;
    public long frameIntervalUs;

    /**
     * Only video reads set this; it is -1 when the retriever reports no bitrate, and stays 0 for
     * every other type.
     */
    public long bitrate;

    /**
     * Swaps width and height when rotDegree mod 180 is 90 (90, 270, ...), e.g. a 1920x1080 track
     * rotated 90 gives 1080.
     */
    public int fixedW() {
        return rotDegree % 180 == 90 ? h : w;
    }

    public int fixedH() {
        return rotDegree % 180 == 90 ? w : h;
    }

    /**
     * Uses double division, so a zero height gives Infinity or NaN rather than an exception; e.g.
     * 1080/1920 = 0.5625 after rotation.
     */
    public double fixedA() {
        return fixedW() * 1.0 / fixedH();
    }

    public boolean hasAudio;

    /**
     * Audio reads never set w or h, so this is false for audio metadata even when nothing failed.
     */
    public boolean isOk() {
        return exception == null && w > 0 && h > 0;
    }

    public boolean isFileExists() {
        return FileUtils.isFileExists(filePath, fileFrom);
    }


    public static MediaMetadata create(MediaType mediaType, String filePath) {
        return new MediaMetadata(mediaType, filePath);
    }

    /**
     * Leaves every field at its default, so isOk stays false until w and h are filled in.
     */
    public MediaMetadata() {
    }

    public MediaMetadata(MediaType mediaType, String filePath) {
        this(mediaType, filePath, 0);
    }

    public MediaMetadata(MediaType mediaType, String filePath, int fileFrom) {
        this.mediaType = mediaType;
        this.filePath = filePath;
        this.fileFrom = fileFrom;

        int w = 0;
        int h = 0;
        float a = 0;
        float rotDegree = 0;
        long durationUs = 0;
        double frameRate = 0;
        boolean hasAudio = false;

        // Integer.MAX_VALUE microseconds, about 2147 seconds, used as the duration of a still
        // image.
        final long MAX_US = Integer.MAX_VALUE;

        try {
            switch (mediaType) {
                case STATIC_IMAGE: {

                    int[] imageBounds = BitmapUtil.readImageBounds(filePath, fileFrom);

                    w = imageBounds[0];
                    h = imageBounds[1];
                    // A zero height gives Infinity or NaN here instead of throwing.
                    a = w * 1f / h;
                    rotDegree = BitmapUtil.readExifRotation(filePath);
                    durationUs = MAX_US;
                    // This is one frame over the whole duration: 1 / 2147.48 s is about 0.000466
                    // fps, which later gives a frame interval of about 2147483647 us.
                    frameRate = 1.0 / (durationUs * 1.0 / 1000000);
                }
                break;
                case GIF: {
                    int[] imageBounds = BitmapUtil.readImageBounds(filePath, fileFrom);

                    w = imageBounds[0];
                    h = imageBounds[1];
                    a = w * 1f / h;
                    // GIFs read from assets skip EXIF and are treated as unrotated.
                    rotDegree = fileFrom == 1 ? 0 : BitmapUtil.readExifRotation(filePath);
                    GifAnimationMetaData metaData = fileFrom == 1
                            ? new GifAnimationMetaData(AppContext.context.getAssets(), filePath)
                            : new GifAnimationMetaData(filePath);
                    // The GIF library reports milliseconds; this converts them to microseconds.
                    durationUs = metaData.getDuration() * 1000L;
                    // Frame count over seconds, e.g. 10 frames over 500 ms gives 20 fps.
                    frameRate = metaData.getNumberOfFrames() / (durationUs * 1.0 / 1000000);
                }
                break;
                case VIDEO: {
                    // fileFrom 1 reads from the app assets, 0 from a plain file path
                    if (fileFrom == 1 || fileFrom == 0) {
                        MediaExtractor extractor = new MediaExtractor();
                        try {
                            if (fileFrom == 1) {
                                try (AssetFileDescriptor afd = AppContext.context.getAssets().openFd(filePath)) {
                                    extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                }
                            } else {
                                extractor.setDataSource(filePath);
                            }

                            // The first track whose MIME starts with "video"; audio tracks are
                            // skipped.
                            int trackIndex = getDefaultTrackIndex(extractor);
                            if (trackIndex < 0) {
                                throw new Exception("No track found for video");
                            }
                            extractor.selectTrack(trackIndex);
                            MediaFormat videoFormat = extractor.getTrackFormat(trackIndex);
                            w = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                            h = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                            a = w * 1f / h;
                            // The rotation key is read only on API 23 and up; older devices keep
                            // 0.
                            if (videoFormat.containsKey(MediaFormat.KEY_ROTATION) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                rotDegree = videoFormat.getInteger(MediaFormat.KEY_ROTATION);
                            }
                            // getLong throws if the track has no duration, and the outer catch
                            // records that as the failure.
                            durationUs = videoFormat.getLong(MediaFormat.KEY_DURATION);
                            if (videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                                frameRate = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                            } else {
                                // A track without a frame-rate key is assumed to be 30 fps.
                                frameRate = 30;
                            }
                        } finally {
                            extractor.release();
                        }

                        // A second reader opens the same source, because the audio flag and
                        // bitrate come from the retriever, not the extractor.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            if (fileFrom == 1) {
                                try (AssetFileDescriptor afd = AppContext.context.getAssets().openFd(filePath)) {
                                    retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                }
                            } else {
                                retriever.setDataSource(filePath);
                            }
                            // A null or missing value compares unequal to "yes", so hasAudio stays
                            // false.
                            hasAudio = "yes".equalsIgnoreCase(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));

                            String bitrateStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                            if (!TextUtils.isEmpty(bitrateStr)) {
                                // A non-numeric string throws here; the outer catch then marks the
                                // read as failed, although the dimensions are already read.
                                this.bitrate = Long.parseLong(bitrateStr);
                            } else {
                                this.bitrate = -1;
                            }
                        } finally {
                            retriever.release();
                        }
                    } else {
                        // Any other source value fails here and is recorded by the outer catch.
                        throw new RuntimeException("TODO " + fileFrom);
                    }
                }
                break;
                case AUDIO: {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        if (fileFrom == 1) {
                            try (AssetFileDescriptor afd = AppContext.context.getAssets().openFd(filePath)) {
                                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            }
                        } else {
                            retriever.setDataSource(filePath);
                        }

                        hasAudio = "yes".equalsIgnoreCase(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));

                        try {
                            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            // A null or unparsable duration throws and falls through to the
                            // MediaPlayer path; milliseconds become microseconds.
                            durationUs = Long.parseLong(durationStr) * 1000;
                        } catch (Exception e) {
                            //此如果解析不到时长，则直接用MediaPlayer加载来获取时长
                            Log.e(TAG, "MediaMetadata: ", e);
                            MediaPlayer player = new MediaPlayer();
                            try {
                                if (fileFrom == 1) {
                                    try (AssetFileDescriptor afd = AppContext.context.getAssets().openFd(filePath)) {
                                        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                    }
                                } else {
                                    player.setDataSource(filePath);
                                }
                                // prepare() is synchronous, so the duration is available right
                                // after it returns.
                                player.prepare();
                                durationUs = (long) player.getDuration() * 1000;
                            } finally {
                                player.release();
                            }
                        }
                    } finally {
                        retriever.release();
                    }
                }
                break;
                default: {
                    // Reached only by a constant that has no case above.
                    throw new UnsupportedMediaTypeException(mediaType);
                }
            }
        } catch (Exception e) {
            // Local values gathered before the failure are still copied into the fields below, so
            // a failed read can keep a partial size or duration.
            Log.e(TAG, "MediaMetadata: ", e);
            this.exception = e;
        }
        this.w = w;
        this.h = h;
        this.aspect = a;
        this.rotDegree = rotDegree;
        this.beginS = 0;
        this.durationUs = durationUs;
        this.frameRate = frameRate;
        // a failed read leaves the frame interval at 0
        this.frameIntervalUs = this.exception != null ? 0 : Math.abs(frameRate) < 1e-7 ? Long.MAX_VALUE : (long) (1.0 / frameRate * 1000000);
        this.hasAudio = hasAudio;
    }

    @Override
    public String toString() {
        // Leaves out hasAudio and bitrate.
        return "MediaMetadata{" +
                "exception=" + exception +
                ", mediaType=" + mediaType +
                ", filePath='" + filePath + '\'' +
                ", fileFrom=" + fileFrom +
                ", w=" + w +
                ", h=" + h +
                ", aspect=" + aspect +
                ", rotDegree=" + rotDegree +
                ", beginS=" + beginS +
                ", durationS=" + durationUs +
                ", frameRate=" + frameRate +
                ", frameIntervalUs=" + frameIntervalUs +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || MediaMetadata.class != o.getClass()) {
            return false;
        }
        MediaMetadata that = (MediaMetadata) o;
        // Compares only the path and source, not the probed values, which matches hashCode.
        return fileFrom == that.fileFrom && ObjectUtils.equal(filePath, that.filePath);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(filePath, fileFrom);
    }

    /**
     * Tests whether this metadata describes the given path and source without building a second
     * instance.
     */
    public boolean equals(String filePath, int fileFrom) {
        return ObjectUtils.equal(this.filePath, filePath) && this.fileFrom == fileFrom;
    }

    /**
     * Returns the index of the first video track, or -1 when there is none; a track with no MIME
     * throws, and the constructor catches it.
     */
    private int getDefaultTrackIndex(MediaExtractor extractor) {
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("video")) {
                return i;
            }
        }
        return -1;
    }

    public static final class UnsupportedMediaTypeException extends Exception {

        public UnsupportedMediaTypeException(@NonNull MediaType mediaType) {
            // The message is the constant's name, e.g. "GIF".
            super(mediaType.name());
        }
    }

}
