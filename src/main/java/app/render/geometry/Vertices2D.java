/*
 * Two floats per vertex, kept both as the public values array that callers edit and as a direct,
 * native-order FloatBuffer that GL reads; after editing values a caller puts them into buffer and
 * rewinds it. bindAttribute points a vertex attribute at that buffer as tightly packed,
 * non-normalized float pairs.
 */
package app.render.geometry;

import android.opengl.GLES20;

import gl.render.VertexAttribHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Vertices2D extends VertexAttribHolder {

    public final float[] values; // x = ax0, y = ax1,
    public final FloatBuffer buffer;

    public Vertices2D(int vertexCount) {
        super(vertexCount);

        // 每个顶点的属性 2个float
        values = new float[vertexCount * 2];

        // 一个float四个字节
        buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
    }

    // 单独处理bind情况
    public void bindAttribute(int attribLocation) {
        // Rewound because glVertexAttribPointer takes data from the buffer's current position.
        buffer.position(0);
        GLES20.glVertexAttribPointer(attribLocation, 2, GLES20.GL_FLOAT, false, 0, buffer);
    }
}
