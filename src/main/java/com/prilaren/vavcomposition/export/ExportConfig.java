/*
 * Immutable output settings for an export: destination, duration, video size, frame rate, bitrate,
 * key frame interval and audio bitrate. The private constructor rejects non-positive values and
 * odd sizes and requires destPath to exist. ExportConfigFactory builds instances: a level from 1
 * to 15 picks a base short side and a cap on the long side, the size is aligned for the device's
 * AVC encoder, and bitrate comes from a factor chosen by the level. createForMetadata chooses the
 * level from the source's smaller dimension.
 */
package com.prilaren.vavcomposition.export;

import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.VideoCapabilities;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import app.util.AspectUtil;
import android.util.Rational;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.io.File;

public final class ExportConfig {
    // 导出路径
    public final String destPath;

    // 导出视频信息
    public final long durationUs;
    // 高宽要是2的倍数
    public final int width;
    public final int height;
    public final float frameRate;

    public final int bitRate;
    /**
     * The factory always passes 10.
     */
    public final int iFrameInterval;

    // 导出音频信息
    public final boolean hasAudio;
    /**
     * Validated as positive even when hasAudio is false; the factory always passes 192000.
     */
    public final int audioBitRate;

    private ExportConfig(String destPath, long durationUs, int vWidth, int vHeight, float vFrameRate, int vBitRate, int vIFrameInterval, boolean hasA, int aBitRate) {
        // An invalid value logs all arguments, then throws without a message.
        if (durationUs <= 0 || vWidth <= 0 || vHeight <= 0 || vFrameRate <= 0 || vBitRate <= 0 || vIFrameInterval <= 0 || vWidth % 2 != 0 || vHeight % 2 != 0 || aBitRate <= 0) {
            Log.d("ExportConfig", "ExportConfig() called with: destPath = [" + destPath + "], durationUs = [" + durationUs + "], width = [" + vWidth + "], height = [" + vHeight + "], frameRate = [" + vFrameRate + "], bitRate = [" + vBitRate + "], iFrameInterval = [" + vIFrameInterval + "], hasAudio = [" + hasA + "], aBitRate = [" + aBitRate + "]");
            throw new IllegalArgumentException();
        }
        // destPath must already exist as a file or directory, or construction fails.
        File file = new File(destPath);
        if (!file.exists()) {
            throw new IllegalArgumentException("destPath->" + destPath + " not exists.");
        }
        this.destPath = destPath;
        this.durationUs = durationUs;
        this.width = vWidth;
        this.height = vHeight;
        this.frameRate = vFrameRate;
        this.bitRate = vBitRate;
        this.iFrameInterval = vIFrameInterval;
        this.hasAudio = hasA;
        this.audioBitRate = aBitRate;
    }

    // 编码率经验公式
    // bitRate = factor * width * height * frameRate
    public static int estimateBitRate(float factor, float frameRate, int width,
                               int height) {
        // Example: factor 0.25, 30 fps, 1920x1080 gives 0.25 * 2073600 * 30 = 15552000.
        return (int) (factor * width * height * frameRate);
    }

    @Override
    public String toString() {
        return "ExportConfig{" +
                "destPath='" + destPath + '\'' +
                ", durationUs=" + durationUs +
                ", vWidth=" + width +
                ", vHeight=" + height +
                ", vFrameRate=" + frameRate +
                ", vBitRate=" + bitRate +
                ", vIFrameInterval=" + iFrameInterval +
                ", hasAudio=" + hasAudio +
                ", aBitRate=" + audioBitRate +
                '}';
    }

    public static final class ExportConfigFactory {
        /**
         * fixedA above this 1:1 ratio is treated as landscape, and anything at or below it as
         * portrait or square.
         */
        private static final Rational SQUARE_RATIO = new Rational(1, 1);

        /**
         * fixedA is width over height. The level's base size goes to the shorter side, the other
         * side is scaled by the ratio, and if either side exceeds the level cap the longer side is
         * set to the cap and the shorter one rescaled. Example: level 10 with fixedA 2.5 gives
         * 2700x1080, which exceeds 1920, so the result is 1920x768. Unknown levels give 0 for
         * every size.
         */
        public static int[] calcExportSize(int level, float fixedA) {
            int[] size = new int[2];
            int sizeForLevel = sizeForLevel(level);
            if (AspectUtil.FloatUtils.greaterThan(fixedA, SQUARE_RATIO.floatValue())) {
                size[1] = sizeForLevel;
                size[0] = Math.round(((float) size[1]) * fixedA);
            } else {
                size[0] = sizeForLevel;
                size[1] = Math.round(((float) size[0]) / fixedA);
            }
            int maxSizeForLevel = maxSizeForLevel(level);
            if (size[0] > maxSizeForLevel || size[1] > maxSizeForLevel) {
                if (AspectUtil.FloatUtils.greaterThan(fixedA, SQUARE_RATIO.floatValue())) {
                    size[0] = maxSizeForLevel;
                    size[1] = Math.round(((float) size[0]) / fixedA);
                } else {
                    size[1] = maxSizeForLevel;
                    size[0] = Math.round(((float) size[1]) * fixedA);
                }
            }
            boolean calculated = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int N = MediaCodecList.getCodecCount();
                // Stops at the first encoder listing AVC that reports capabilities; a null
                // capability moves on to the next type.
                for (int i = 0; i < N && !calculated; ++i) {
                    MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                    if (info.isEncoder()) {
                        for (String s : info.getSupportedTypes()) {
                            if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(s)) {
                                CodecCapabilities caps = info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                                if (caps == null) {
                                    continue;
                                }
                                VideoCapabilities videoCaps = caps.getVideoCapabilities();
                                int wAlign = videoCaps.getWidthAlignment();
                                int hAlign = videoCaps.getHeightAlignment();
                                // todo 不晓得对不对
                                size[0] = (int) (size[0] * 1.f / wAlign) * wAlign;
                                size[1] = (int) (size[1] * 1.f / hAlign) * hAlign;
                                calculated = true;
                                break;
                            }
                        }
                    }
                }
            }

            // Used before Lollipop or when no AVC encoder was found; rounds to the nearest
            // multiple of 8, e.g. 1917 becomes 240 * 8 = 1920.
            if (!calculated) {
                Log.e("ExportConfig", "calcExportSize: no capability info found???");
                float alignEvidence = 8f;
                size[0] = Math.round(((float) size[0]) / alignEvidence) * ((int) alignEvidence);
                size[1] = Math.round(((float) size[1]) / alignEvidence) * ((int) alignEvidence);
            }

            return size;
        }

        /**
         * Key frame interval 10 and audio bitrate 192000 are fixed whatever hasA is. An unknown
         * level reaches calcBitRate, which throws.
         */
        public static ExportConfig create(int exportLevelIndex, float fixedA, @NonNull String destPath, @NonNull long durationUs, float frameRate, boolean hasA) {
            int[] calcExportSize = calcExportSize(exportLevelIndex, fixedA);
            int calcBitRate = calcBitRate(exportLevelIndex, frameRate, calcExportSize[0], calcExportSize[1]);
            return new ExportConfig(destPath,
                    durationUs,
                    calcExportSize[0],
                    calcExportSize[1],
                    frameRate,
                    calcBitRate,
                    10,
                    hasA,
                    192000
            );
        }

        // 从视频元信息创建编辑配置
        public static ExportConfig createFromMetadata(int exportType, @NonNull String destPath, @NonNull MediaMetadata metadata) {
            return create(exportType, (float) metadata.fixedA(), destPath, metadata.durationUs, (float) metadata.frameRate, metadata.hasAudio);
        }

        // 从视频元信息创建编辑配置 (自动选择类型)
        public static ExportConfig createForMetadata(@NonNull String destPath, @NonNull MediaMetadata metadata) {
            // The smaller source dimension picks a level, e.g. 1280x720 gives 720, level 8, a 720
            // short side and factor 0.38; above 1080 the level is 13.
            int targetSize = Math.min(metadata.w, metadata.h);
            int exportType;
            if (targetSize <= 360) {
                exportType = 2;
            } else if (targetSize <= 480) {
                exportType = 5;
            } else if (targetSize <= 720) {
                exportType = 8;
            } else if (targetSize <= 1080) {
                exportType = 10;
            } else {
                exportType = 13;
            }
            return createFromMetadata(exportType, destPath, metadata);
        }

        /**
         * Levels are grouped by (level - 1) % 3: remainder 0 gives factor 0.25, 1 gives 0.38 and 2
         * gives 0.5; any level outside 1 to 15 throws.
         */
        public static int calcBitRate(int exportLevelIndex, float frameRate, int vWidth, int vHeight) {
            float factor;
            switch (exportLevelIndex) {
                case (1):
                case (4):
                case (7):
                case (10):
                case (13):
                    factor = 0.25f;
                    break;
                case (2):
                case (5):
                case (8):
                case (11):
                case (14):
                    factor = 0.38f;
                    break;
                case (3):
                case (6):
                case (9):
                case (12):
                case (15):
                    factor = 0.5f;
                    break;
                default:
                    throw new RuntimeException("Unknown???");
            }
            return estimateBitRate(factor, frameRate, vWidth, vHeight);
        }

        /**
         * Cap on either side for each group of three levels: 640, 720, 1280, 1920 and 3840, or 0
         * for an unknown level.
         */
        public static int maxSizeForLevel(int level) {
            int maxSize;
            switch (level) {
                case (1):
                case (2):
                case (3):
                    maxSize = 640;
                    break;
                case (4):
                case (5):
                case (6):
                    maxSize = 720;
                    break;
                case (7):
                case (8):
                case (9):
                    maxSize = 1280;
                    break;
                case (10):
                case (11):
                case (12):
                    maxSize = 1920;
                    break;
                case (13):
                case (14):
                case (15):
                    maxSize = 3840;
                    break;
                default:
                    maxSize = 0;
            }
            return maxSize;
        }

        /**
         * Size of the shorter side for each group of three levels: 360, 480, 720, 1080 and 2160,
         * or 0 for an unknown level.
         */
        public static int sizeForLevel(int level) {
            int size;
            switch (level) {
                case (1):
                case (2):
                case (3):
                    size = 360;
                    break;
                case (4):
                case (5):
                case (6):
                    size = 480;
                    break;
                case (7):
                case (8):
                case (9):
                    size = 720;
                    break;
                case (10):
                case (11):
                case (12):
                    size = 1080;
                    break;
                case (13):
                case (14):
                case (15):
                    size = 2160;
                    break;
                default:
                    size = 0;
            }
            return size;
        }

    }

}
