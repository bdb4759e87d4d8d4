/*
 * Four floats per vertex, held both as the editable values array and as a direct native-order
 * FloatBuffer that GL reads, kept in step by rewriting the buffer after each change. draw enables
 * the attribute, points it at the buffer, draws a triangle strip of index vertices and disables it
 * again; setValues loads four vertices in bottom-left, top-left, bottom-right, top-right order.
 */
package app.render.geometry;

import android.opengl.GLES20;
import android.util.Log;

import gl.render.VertexAttribHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Vertices4D extends VertexAttribHolder {

    public final float[] values; // x = ax0, y = ax1,
    public final FloatBuffer buffer;

    public Vertices4D(int vertexCount) {
        super(vertexCount);

        // 每个顶点的属性 4个float
        values = new float[vertexCount * 4];

        // 一个float四个字节
        buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
    }

    public static void drawStrip(int vertexCount) {
        // A strip of four vertices gives triangles (0, 1, 2) and (1, 2, 3); in bottom-left,
        // top-left, bottom-right, top-right order they meet along the diagonal and cover the
        // rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
    }

    public void draw(int aPos_Location) {
        // -1 means the program has no such attribute; nothing is enabled, bound or drawn.
        if (aPos_Location == -1) {
            Log.e("VPoints2D", "drawTriangleStrip: attrib loc not existed!" );
            return;
        }

        enableAttribArray(aPos_Location);
        bindAttribute(aPos_Location);
        drawStrip(index);
        // Disabled again so a later draw that does not use this location stops reading from this
        // buffer.
        disableAttribArray(aPos_Location);
    }

    public void bindAttribute(int attribLocation) {
        buffer.position(0);
        GLES20.glVertexAttribPointer(attribLocation, 4, GLES20.GL_FLOAT, false, 0, buffer);
    }

    public void setValues(
            float a1, float a2,
                          float a3, float a4,
                          float a5, float a6,
                          float a7, float a8,
                          float a9, float a10,
                          float a11, float a12,
                          float a13, float a14,
                          float a15, float a16) {
        // left bottom
        float[] v = values;
        v[0] = a1;
        v[1] = a2;
        v[2] = a3;
        v[3] = a4;

        // left top
        v[4] = a5;
        v[5] = a6;
        v[6] = a7;
        v[7] = a8;

        // right bottom
        v[8] = a9;
        v[9] = a10;
        v[10] = a11;
        v[11] = a12;

        // right top
        v[12] = a13;
        v[13] = a14;
        v[14] = a15;
        v[15] = a16;

        buffer.put(v).position(0);

    }
}
