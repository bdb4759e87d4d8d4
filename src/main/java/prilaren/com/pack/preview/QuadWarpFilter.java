/*
 * Warps a cropped input into a quadrilateral. The constructor turns the first four vertices into a
 * projective matrix that maps the unit square onto that quad, then inverts it and hands the
 * inverse to a ReshapeFilter. render() first draws to through a MockupCropFilter into the
 * framebuffer behind from. It then draws from's texture through the warp into the output. Both
 * filters are resized to the output size beforehand.
 */
package prilaren.com.pack.preview;

import android.graphics.PointF;
import android.opengl.Matrix;

import androidx.annotation.NonNull;

import app.render.effect.RenderEffect;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer2;
import gl.render.Texture;

import java.util.List;

import prilaren.com.pack.effects.MockupCropFilter;
import prilaren.com.pack.effects.ReshapeFilter;
import prilaren.com.pack.opengl.filter.GlUtils;
import prilaren.com.pack.utils.GeometryUtils;

public class QuadWarpFilter extends RenderEffect {
    private ReshapeFilter warpRenderer;
    private MockupCropFilter sourceRenderer;

    /**
     * vertices must hold at least four points, in the x0,y0 to x3,y3 order used by
     * computeHomography. With fewer points, reading coords throws ArrayIndexOutOfBoundsException;
     * points beyond the fourth are copied but never used.
     */
    public QuadWarpFilter(float ratio, float resRatio, List<PointF> vertices) {
        sourceRenderer = new MockupCropFilter(ratio, resRatio);

        int size = vertices.size();
        float[] coords = new float[size * 2];
        for (int i = 0; i < size; i++) {
            PointF pf = vertices.get(i);
            coords[i * 2] = pf.x;
            coords[i * 2 + 1] = pf.y;
        }

        GeometryUtils.FloatRect rect = new GeometryUtils.FloatRect(0f,0f,1f,1f);
        float[] homography = computeHomography(rect, coords[0], coords[1], coords[2], coords[3], coords[4], coords[5], coords[6], coords[7]);
        float[] invert = new float[homography.length];
        // Matrix.invertM writes the inverse into invert, and the ReshapeFilter is given that
        // inverse rather than the forward map.
        Matrix.invertM(invert, 0, homography,0);

        warpRenderer = new ReshapeFilter(invert);
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (warpRenderer != null) {
            warpRenderer.destroy();
            warpRenderer = null;
        }
        if (sourceRenderer != null) {
            sourceRenderer.destroy();
            sourceRenderer = null;
        }
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 output, @NonNull Texture from, @NonNull Texture to) {
        int w = output.getWidth();
        int h = output.getHeight();
        if (!warpRenderer.isInitialized()) {
            warpRenderer.init();
        }
        if (warpRenderer.getWidth() != w || warpRenderer.getHeight() != h) {
            warpRenderer.onOutputSizeChanged(w, h);
        }
        if (!sourceRenderer.isInitialized()) {
            sourceRenderer.init();
        }
        if (sourceRenderer.getWidth() != w || sourceRenderer.getHeight() != h) {
            sourceRenderer.onOutputSizeChanged(w, h);
        }

        // The crop pass draws into the framebuffer behind from, replacing its contents before the
        // warp pass samples from.
        from.getFramebuffer().bind();
        sourceRenderer.draw(to.id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
        from.getFramebuffer().bind();

        output.bind();
        warpRenderer.draw(from.id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
        output.unbind();
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Closed-form projective map from sRect onto the quad, built from shared products of the
     * corner coordinate differences. With the unit rect, corners (0,0), (1,0), (0,1) and (1,1)
     * land on points 0 to 3 in order. For the points (0,0), (1,0), (0,1), (1,1), sumX is 1, sumY
     * is 0 and w is -1, so the result is the identity.
     */
    private float[] computeHomography(GeometryUtils.FloatRect sRect, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        float sx = sRect.x;
        float sy = sRect.y;
        float sw = sRect.width;
        float sh = sRect.height;

        float dy10 = y1 - y0;
        float dy21 = y2 - y1;
        float dy32 = y3 - y2;
        float dy20 = y2 - y0;
        float dy31 = y3 - y1;
        float x1x2dy03 = x1 * x2 * (y0 - y3);
        float x0x3dy21 = x0 * x3 * dy21;
        float sumX = x1 * x3 * dy20 + x1x2dy03 - x0x3dy21 + x0 * x2 * dy31;
        float x11 = (-sh) * sumX;
        float sumY = x1x2dy03 + x2 * x3 * dy10 + x0x3dy21 + x0 * x1 * dy32;
        float y21 = sw * sumY;
        float shSx = sh * sx;
        float x2dy31 = x2 * dy31;
        float x1dy32 = x1 * dy32;
        float swSy = sw * sy;
        float x1y0dy32 = x1 * y0 * dy32;
        float x0y1 = x0 * y1;
        float x2y0 = x2 * y0;
        float tx = sumX * shSx - sh * sw * x0 * (x3 * dy21 - x2dy31 + x1dy32) - sumY * swSy;
        float x2y1 = x2 * y1;
        float x3y1 = x3 * y1;
        float x1dy20 = x1 * dy20;
        float y31 = (x3y1 * dy20 - x2y0 * dy31 - x1dy20 * y3 + x0 * y2 * dy31) * sw;
        float y11 = (-x3 * dy10 * y2 + x1y0dy32 - x0y1 * dy32 - x2y0 * y3 + x2y1 * y3) * sh;
        float x3dy10 = x3 * dy10;
        float ty = -((x3 * (sy * y1 * dy20 + sh * y0 * dy21) - (sh + sy) * x2 * y0 * dy31 + sh * x1 * y0 * dy32
                + x1 * sy * (y0 - y2) * y3 + sy * x0 * y2 * (-y1 + y3)) * sw
                - shSx * (x3dy10 * y2 - x1y0dy32 + (y0 - y1) * x2 * y3 + x0y1 * (-y2 + y3)));
        float x2dy10 = dy10 * x2;
        float x21 = (x2dy10 - x3dy10 + (-x0 + x1) * dy32) * sh;
        float x3dy20 = x3 * dy20;
        float y41 = (-x1 * dy20 + x3dy20 + (x0 - x2) * dy31) * sw;
        float w = swSy * (x1dy20 - x3dy20 - dy31 * x0 + x2dy31) + sh
                * (sx * (-x2dy10 + x3dy10 + x0 * dy32 - x1dy32) + sw * (-x2y1 + x3y1 + x1 * y2 - y2 * x3 - x1 * y3 + x2 * y3));

        // w is the shared denominator. Its magnitude is held at 0.0001 or more with its sign kept,
        // and an exact 0 becomes -0.0001, so the divisions below stay finite.
        if (Math.abs(w) < 0.0001f) {
            w = (w > 0 ? 1 : -1) * 0.0001f;
        }

        //列主序
        float[] result = new float[4 * 4];
        // The 3x3 projective map sits in the x, y and w rows and columns (indices 0,1,3 / 4,5,7 /
        // 12,13,15), while z keeps an identity row and column. result[3] and result[7] carry the
        // perspective terms.
        result[0] = x11 / w;
        result[1] = y11 / w;
        result[2] = 0.0f;
        result[3] = x21 / w;
        result[4] = y21 / w;
        result[5] = y31 / w;
        result[6] = 0.0f;
        result[7] = y41 / w;
        result[8] = 0.0f;
        result[9] = 0.0f;
        result[10] = 1.0f;
        result[11] = 0.0f;
        result[12] = tx / w;
        result[13] = ty / w;
        result[14] = 0.0f;
        result[15] = 1.0f;
        return result;
    }


}
