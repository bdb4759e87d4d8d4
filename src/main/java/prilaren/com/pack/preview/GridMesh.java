/*
 * Builds triangle lists for a deformable image mesh. The static buildTriangles turns a flat list
 * of pixel grid points into clip-space triangles for any grid size. The instance methods work on a
 * fixed 100 by 100 grid: setupMesh fills a uniform grid from 0 to about 1, writes matching texture
 * coordinates and calls updateTriangles. updateTriangles converts normalizedGrid into clip-space
 * vertices and can be called again after normalizedGrid is edited.
 */
package prilaren.com.pack.preview;

public class GridMesh {
    public float[][][] gridCoords;
    public float[] triangleTexCoords;
    public float[][][] normalizedGrid = new float[100][100][2];
    private final float[][][] tempGrid = new float[100][100][2];
    /**
     * Sized for 99 by 99 cells, two triangles each, three vertices of two floats: 99 * 99 * 12 =
     * 117612.
     */
    public float[] triangleVertices = new float[117612];
    /**
     * Number of triangles updateTriangles writes; setupMesh sets it to 99 * 99 * 2 = 19602, and it
     * is zero before that.
     */
    public int pointCount;

    public GridMesh() {
    }

    /**
     * grid holds w * h points row by row, each as an x then a y in pixels, so it needs at least 2
     * * w * h values. The result has two triangles per cell and six floats per triangle: for w = 3
     * and h = 2 that is 2 cells and 24 floats, and a w or h of 1 gives an empty array.
     */
    public static float[] buildTriangles(float[] grid, int w, int h, int imageWidth, int imageHeight) {

        /* translating the grid to the normalized width and height*/
        float[][][] normalizedGrid = new float[h][w][2];

        /* populate the table */
        for (int row = 0, i = 0; row < h; ++ row) {
            for (int col = 0; col < w; ++ col) {
                normalizedGrid[row][col][0] = grid[i ++] * 1.0f / imageWidth;
                normalizedGrid[row][col][1] = grid[i ++] * 1.0f / imageHeight;
            }
        }

        float[][][] tempGrid = new float[h][w][2];

        // the 2 triangles in order
        int[] [] polygonSequence = new int[][] {
                { 0, 0, 1, 0, 0, 1 },
                { 1, 0, 0, 1, 1, 1 }
        };

        float[] triangleVertices = new float[(w - 1) * (h - 1) * 2 * 6];

        /* build grid */
        for (int row = 0; row < h; ++ row) {
            for (int col = 0; col < w; ++ col) {

                // map from [0, 1] to [-1, 1]
                tempGrid[row][col][0] = normalizedGrid[row][col][0] * 2.0f - 1.0f;
                // Y is flipped as well as scaled, so pixel y 0 maps to +1 and y equal to the image
                // height maps to -1.
                tempGrid[row][col][1] = 1.0f - normalizedGrid[row][col][1] * 2.0f;

            }
        }

        int index = 0;

        // Each polygonSequence row holds three (row offset, column offset) pairs: the first
        // triangle takes the cell corner, the next-row point and the next-column point, and the
        // second takes those two plus the diagonal corner, so together they cover the cell.
        loop : for (int row = 0; row < h - 1; ++ row) {
            for (int col = 0; col < w - 1; ++ col) {
                for (int polygon =0 ; polygon < 2; ++ polygon) {

                    triangleVertices[index ++] = tempGrid[row + polygonSequence[polygon][0]][col + polygonSequence[polygon][1]][0];
                    triangleVertices[index ++] = tempGrid[row + polygonSequence[polygon][0]][col + polygonSequence[polygon][1]][1];

                    triangleVertices[index ++] = tempGrid[row + polygonSequence[polygon][2]][col + polygonSequence[polygon][3]][0];
                    triangleVertices[index ++] = tempGrid[row + polygonSequence[polygon][2]][col + polygonSequence[polygon][3]][1];

                    triangleVertices[index ++] = tempGrid[row + polygonSequence[polygon][4]][col + polygonSequence[polygon][5]][0];
                    triangleVertices[index ++] = tempGrid[row + polygonSequence[polygon][4]][col + polygonSequence[polygon][5]][1];

                    if (index >= (w - 1) * (h - 1) * 6 * 6) {
                        break loop;
                    }
                }

            }
        }

        return triangleVertices;
    }

    public void updateTriangles() {
        for (int row = 0; row < 100 ; ++ row) {
            for (int col = 0; col < 100; ++ col) {
                tempGrid[row][col][0] = normalizedGrid[row][col][0] * 2.0f - 1.0f;
                // Unlike buildTriangles, y is not flipped here: normalized 0 maps to -1 and 1 maps
                // to +1.
                tempGrid[row][col][1] = normalizedGrid[row][col][1] * 2.0f - 1.0f;
            }
        }

        // the 2 triangles in order
        int[] [] polygonSequence = new int[][] {
                { 0, 0, 1, 0, 0, 1 },
                { 1, 0, 0, 1, 1, 1 }
        };

        int index = 0;

        loop : for (int row = 0; row < 99; ++ row) {
            for (int col = 0; col < 99; ++ col) {

                for (int polygon =0 ; polygon < 2; ++ polygon) {

                    triangleVertices[index ++] = tempGrid[row + polygonSequence[polygon][0]][col + polygonSequence[polygon][1]][0];
                    triangleVertices[index ++] = tempGrid[row + polygonSequence[polygon][0]][col + polygonSequence[polygon][1]][1];

                    triangleVertices[index ++] = tempGrid[row + polygonSequence[polygon][2]][col + polygonSequence[polygon][3]][0];
                    triangleVertices[index ++] = tempGrid[row + polygonSequence[polygon][2]][col + polygonSequence[polygon][3]][1];

                    triangleVertices[index ++] = tempGrid[row + polygonSequence[polygon][4]][col + polygonSequence[polygon][5]][0];
                    triangleVertices[index ++] = tempGrid[row + polygonSequence[polygon][4]][col + polygonSequence[polygon][5]][1];

                    // Stops once pointCount triangles are written; with pointCount zero only the
                    // first triangle is updated, and with 19602 it ends on the last cell.
                    if (index >= pointCount * 6) {
                        break loop;
                    }
                }
            }
        }
    }
    public void setupMesh(int w, int h) {
        /* if null, then create this table */
        if (gridCoords == null) {
            gridCoords = new float[100][100][2];
        }

        if (triangleTexCoords == null) {
            triangleTexCoords = new float[117612];
        }

        // 0.01010101 is about 1/99, so column 99 lands just under 1.0 and the 100 points span the
        // unit square.
        final float dw = 0.01010101f;
        final float dh = 0.01010101f;

        this.pointCount = 99 * 99 * 2;

        /* build grid */
        // creating the grids from (0.0, 0.0) to (1.0, 1.0)
        for (int row = 0; row < 100; ++ row) {
            for (int col = 0; col < 100; ++ col) {

                gridCoords[row][col][0] = col * dw;
                gridCoords[row][col][1] = row * dh;

                // normalizedGrid is reset to the uniform grid on every call, discarding any
                // earlier edits.
                normalizedGrid[row][col][0] = col * dw;
                normalizedGrid[row][col][1] = row * dh;
            }
        }

        // the 2 triangles in order
        int[] [] polygonSequence = new int[][] {
                { 0, 0, 1, 0, 0, 1 },
                { 1, 0, 0, 1, 1, 1 }
        };

        int index = 0;

        loop : for (int row = 0; row < 99; ++ row) {
            for (int col = 0; col < 99; ++ col) {

                for (int polygon =0 ; polygon < 2; ++ polygon) {

                    // Texture coordinates use the same vertex order as updateTriangles, so entry i
                    // here pairs with entry i of triangleVertices.
                    triangleTexCoords[index ++] = normalizedGrid[row + polygonSequence[polygon][0]][col + polygonSequence[polygon][1]][0];
                    triangleTexCoords[index ++] = normalizedGrid[row + polygonSequence[polygon][0]][col + polygonSequence[polygon][1]][1];

                    triangleTexCoords[index ++] = normalizedGrid[row + polygonSequence[polygon][2]][col + polygonSequence[polygon][3]][0];
                    triangleTexCoords[index ++] = normalizedGrid[row + polygonSequence[polygon][2]][col + polygonSequence[polygon][3]][1];

                    triangleTexCoords[index ++] = normalizedGrid[row + polygonSequence[polygon][4]][col + polygonSequence[polygon][5]][0];
                    triangleTexCoords[index ++] = normalizedGrid[row + polygonSequence[polygon][4]][col + polygonSequence[polygon][5]][1];

                    if (index >= pointCount * 6) {
                        break loop;
                    }
                }

            }
        }

        this.updateTriangles();
    }
}
