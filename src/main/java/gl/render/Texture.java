/*
 * Contract for a sized GL texture: allocation, upload from a Bitmap or buffer, readback into a
 * Bitmap, and checks that pair a sampler match with allocation.
 */
package gl.render;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.prilaren.vavcomposition.utils.entity.Size2;

import java.nio.ByteBuffer;

public interface Texture extends GlObject {
    int getWidth();

    int getHeight();

    @Override
    int getTarget();

    /**
     * Returns false when the size is refused or GL reports an error.
     */
    boolean allocate(int width, int height);

    boolean allocateWithFormat(int width, int height, int internalFormat, int format, int type);

    void uploadBitmap(Bitmap bitmap);

    void uploadBitmapAt(Bitmap bitmap, int x, int y);

    void uploadBuffer(int width, int height, @NonNull ByteBuffer pixels);

    Bitmap readPixels();

    Bitmap readRegion(int x, int y, int width, int height);

    boolean isSizeCompatible(int width, int height, TextureParams params);

    boolean isRegionCompatible(int width, int height, TextureParams params,
                               int format, int internalFormat, int type);

    @NonNull
    Size2 size();

    boolean hasValidSize();

    int getByteSize();


}
