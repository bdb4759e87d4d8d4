/*
 * Four position vertices (x, y, z, w) spanning clip space from -1 to 1 at z 0 and w 1, ordered so
 * a triangle strip covers the whole viewport with two triangles; the private constructor makes
 * create, which fills them, the only way to get one.
 */
package app.render.geometry;

/**
 * 2个三角形
 */
public class FullScreenQuad extends Vertices4D {

    private FullScreenQuad() {
        super(4);
    }

    public static FullScreenQuad create() {
        FullScreenQuad quad = new FullScreenQuad();
        quad.fillFullScreen();
        return quad;
    }

    public FullScreenQuad fillFullScreen() {
        float[] v = values;
        // x, y, z, w
        // left bottom
        v[0] = -1;
        v[1] = -1;
        v[2] = 0;
        v[3] = 1;

        // left top
        v[4] = -1;
        v[5] = 1;
        v[6] = 0;
        v[7] = 1;

        // right bottom
        v[8] = 1;
        v[9] = -1;
        v[10] = 0;
        v[11] = 1;

        // right top
        v[12] = 1;
        v[13] = 1;
        v[14] = 0;
        v[15] = 1;

        buffer.put(v).position(0);
        return this;
    }
}
