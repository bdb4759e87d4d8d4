/*
 * Texture coordinates for four vertices in the same order as FullScreenQuad, starting as the unit
 * square. updateRotated places a whole canvas in the coordinate space of one area, rotated about
 * that area's centre, so texture coordinates 0 to 1 land exactly on the area; updateFlipped maps
 * an area of an image, rotated about a pivot, into y-flipped normalized texture space. Each update
 * rewrites values and reloads the buffer.
 */
package app.render.geometry;

import android.graphics.Matrix;

import com.prilaren.vavcomposition.utils.entity.AreaF;

// 纹理坐标的四个顶点点
public class TextureQuad extends Vertices2D {
    private final float[] coords = new float[8];
    private final Matrix matrix = new Matrix();

    private TextureQuad() {
        super(4);
    }

    public static TextureQuad create() {
        TextureQuad textureQuad = new TextureQuad();
        float[] v = textureQuad.values;

        // 左下 (0, 0)
        v[0] = 0f;
        v[1] = 0f;

        // 左上 (0, 1)
        v[2] = 0f;
        v[3] = 1f;

        // 右下 (1, 0)
        v[4] = 1f;
        v[5] = 0f;

        // 右上 (1, 1)
        v[6] = 1f;
        v[7] = 1f;

        textureQuad.buffer.put(v).position(0);
        return textureQuad;
    }

    public void updateRotated(int canvasWidth,
                              int canvasHeight,
                              float areaTx,
                              float areaTy,
                              float areaW,
                              float areaH,
                              float areaDegree) {


        float[] v = values;

        // 左下 (0, 0)
        coords[0] =  -areaTx;
        coords[1] =  -(canvasHeight - areaTy - areaH);

        // 左上 (0, 1)
        coords[2] = -areaTx;
        coords[3] = areaTy + areaH;

        // 右下 (1, 0)
        coords[4] = canvasWidth - areaTx;
        coords[5] = -(canvasHeight - areaTy - areaH);

        // 右上 (1, 1)
        coords[6] = canvasWidth - areaTx;
        coords[7] = areaTy + areaH;


        matrix.reset();
        matrix.setRotate(areaDegree, areaW / 2, areaH / 2);
        matrix.mapPoints(coords);

        v[0] = coords[0] / areaW;
        v[1] = coords[1] / areaH;
        v[2] = coords[2] / areaW;
        v[3] = coords[3] / areaH;
        v[4] = coords[4] / areaW;
        v[5] = coords[5] / areaH;
        v[6] = coords[6] / areaW;
        v[7] = coords[7] / areaH;

        buffer.put(v).position(0);
    }

    public void updateFromArea(int width, int height, AreaF area) {
        updateRotated(width, height, area.x(), area.y(), area.w(), area.h(), area.r());
    }

    /**
     * bottom left as origin
     */
    public void updateFlipped(
            float imgW,
            float imgH,
            float area_tx,
            float area_ty,
            float area_w,
            float area_h,
            float area_r,
            float px,
            float py) {

        float[] v = values;

        // 左下 (0, 0)
        v[0] = area_tx;
        v[1] = area_ty + area_h;

        // 左上 (0, 1)
        v[2] = area_tx;
        v[3] = area_ty;

        // 右下 (1, 0)
        v[4] = area_tx + area_w;
        v[5] = area_ty + area_h;

        // 右上 (1, 1)
        v[6] = area_tx + area_w;
        v[7] = area_ty;

        matrix.reset();
        matrix.setRotate(area_r, px, py);

        // y对称，y轴上下颠倒
        // y轴中心轴
        // 再原点为中心
        // 后处理
        matrix.postScale(1f, -1f, 0f, imgH / 2);
        matrix.postScale(1f / imgW, 1f / imgH, 0f, 0f);
        matrix.mapPoints(v);

        buffer.put(v).position(0);
    }
}
