/*
 * Stand-in for the 3D engine's Wavefront OBJ loader (engine3d.core, a fork of Rajawali that no
 * registry serves). Reads positions, texture coordinates, normals and faces (polygons become
 * triangle fans); every run of faces under one object/group and one `usemtl` becomes a child node
 * whose material has that name, coloured by the `Kd`/`d` of the `mtllib` file beside the model
 * when there is one. With the cache on, the parsed triangles of a file are kept for the next load.
 */
package engine3d.core.loader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import engine3d.core.SceneNode;
import engine3d.core.material.Material;
import engine3d.core.renderer.BaseRenderer;

public class ObjLoader {

    /** The model file could not be read or is not a valid OBJ file. */
    public static class ParseException extends Exception {
        public ParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Triangles of one group, ready for a node. */
    private static class Part {
        String name;
        String materialName;
        float[] color;
        final List<Float> positions = new ArrayList<>();
        final List<Float> normals = new ArrayList<>();
        final List<Float> texCoords = new ArrayList<>();
    }

    private static final Map<String, List<Part>> cache = new HashMap<>();

    private final BaseRenderer renderer;
    private final File file;
    private boolean cacheEnabled = true;
    private SceneNode parsedObject;

    public ObjLoader(BaseRenderer renderer, File file) {
        this.renderer = renderer;
        this.file = file;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public SceneNode getParsedObject() {
        return parsedObject;
    }

    public void parse() throws ParseException {
        List<Part> parts;
        synchronized (cache) {
            parts = cacheEnabled ? cache.get(file.getAbsolutePath()) : null;
        }
        if (parts == null) {
            try {
                parts = read();
            } catch (IOException | RuntimeException e) {
                throw new ParseException("Can't parse " + file, e);
            }
            if (cacheEnabled) {
                synchronized (cache) {
                    cache.put(file.getAbsolutePath(), parts);
                }
            }
        }
        SceneNode root = new SceneNode(file.getName(), renderer);
        for (Part part : parts) {
            SceneNode node = new SceneNode(part.name, renderer);
            Material material = new Material(part.materialName);
            if (part.color != null) {
                material.setColor(part.color[0], part.color[1], part.color[2], part.color[3]);
            }
            node.setMaterial(material);
            node.setGeometry(toArray(part.positions), toArray(part.normals), toArray(part.texCoords));
            root.addChild(node);
        }
        parsedObject = root;
    }

    private List<Part> read() throws IOException {
        List<float[]> v = new ArrayList<>();
        List<float[]> vt = new ArrayList<>();
        List<float[]> vn = new ArrayList<>();
        Map<String, float[]> colors = new HashMap<>();
        List<Part> parts = new ArrayList<>();
        String groupName = file.getName();
        String materialName = null;
        Part current = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] t = line.split("\\s+");
                switch (t[0]) {
                    case "v":
                        v.add(new float[]{Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])});
                        break;
                    case "vt":
                        vt.add(new float[]{Float.parseFloat(t[1]), t.length > 2 ? Float.parseFloat(t[2]) : 0f});
                        break;
                    case "vn":
                        vn.add(new float[]{Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])});
                        break;
                    case "o":
                    case "g":
                        groupName = t.length > 1 ? line.substring(t[0].length()).trim() : groupName;
                        current = null;
                        break;
                    case "usemtl":
                        materialName = line.substring(t[0].length()).trim();
                        current = null;
                        break;
                    case "mtllib":
                        readColors(new File(file.getParentFile(), line.substring(t[0].length()).trim()), colors);
                        break;
                    case "f":
                        if (current == null) {
                            current = new Part();
                            current.name = groupName;
                            current.materialName = materialName;
                            current.color = materialName != null ? colors.get(materialName) : null;
                            parts.add(current);
                        }
                        for (int i = 2; i + 1 < t.length; i++) {
                            addVertex(current, t[1], v, vt, vn);
                            addVertex(current, t[i], v, vt, vn);
                            addVertex(current, t[i + 1], v, vt, vn);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return parts;
    }

    /** One face corner "v", "v/vt", "v//vn" or "v/vt/vn"; negative indices count from the end. */
    private static void addVertex(Part part, String corner, List<float[]> v, List<float[]> vt, List<float[]> vn) {
        String[] idx = corner.split("/");
        float[] p = v.get(index(idx[0], v.size()));
        part.positions.add(p[0]);
        part.positions.add(p[1]);
        part.positions.add(p[2]);
        float[] uv = idx.length > 1 && !idx[1].isEmpty() ? vt.get(index(idx[1], vt.size())) : new float[2];
        part.texCoords.add(uv[0]);
        // OBJ puts v = 0 at the bottom of the image, GL textures at the first row
        part.texCoords.add(1f - uv[1]);
        float[] n = idx.length > 2 && !idx[2].isEmpty() ? vn.get(index(idx[2], vn.size())) : new float[]{0f, 0f, 1f};
        part.normals.add(n[0]);
        part.normals.add(n[1]);
        part.normals.add(n[2]);
    }

    private static int index(String value, int count) {
        int i = Integer.parseInt(value);
        return i < 0 ? count + i : i - 1;
    }

    /**
     * Only newmtl, Kd and d are read in this stub, and every other key is skipped, including
     * texture maps such as map_Kd; Rajawali's OBJ loader also reads map_Kd and loads that texture
     * onto the material.
     */
    private static void readColors(File mtl, Map<String, float[]> colors) throws IOException {
        if (!mtl.isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(mtl))) {
            String line;
            float[] color = null;
            while ((line = reader.readLine()) != null) {
                String[] t = line.trim().split("\\s+");
                if (t[0].equals("newmtl") && t.length > 1) {
                    color = new float[]{1f, 1f, 1f, 1f};
                    colors.put(line.trim().substring(6).trim(), color);
                } else if (color != null && t[0].equals("Kd") && t.length > 3) {
                    color[0] = Float.parseFloat(t[1]);
                    color[1] = Float.parseFloat(t[2]);
                    color[2] = Float.parseFloat(t[3]);
                } else if (color != null && t[0].equals("d") && t.length > 1) {
                    color[3] = Float.parseFloat(t[1]);
                }
            }
        }
    }

    private static float[] toArray(List<Float> values) {
        float[] array = new float[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }
}
