/*
 * Stand-in for the 3D engine's renderer (engine3d.core, a fork of Rajawali that no registry
 * serves). It owns a scene (nodes, Rajawali lights and camera), a texture manager and its
 * render targets, and draws on the GL thread: onRender clears the current target (or the surface)
 * and draws every visible node's triangles with one plain shader: the material's bound texture or
 * its colour, lit by the scene's lights (diffuse, plus a fixed ambient), times the node's alpha.
 */
package engine3d.core.renderer;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import engine3d.core.EngineGlobals;
import engine3d.core.SceneNode;
import engine3d.core.material.Material;
import engine3d.core.material.texture.TextureManager;
import engine3d.core.scene.Scene;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.lights.ALight;
import org.rajawali3d.math.Matrix4;

public abstract class BaseRenderer {
    private static final int MAX_LIGHTS = 4;

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uModelMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec3 aNormal;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "varying vec3 vNormal;\n"
                    + "varying vec3 vWorld;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vTexCoord = aTexCoord;\n"
                    + "    vNormal = (uModelMatrix * vec4(aNormal, 0.0)).xyz;\n"
                    + "    vWorld = (uModelMatrix * aPosition).xyz;\n"
                    + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "uniform float uUseTexture;\n"
                    + "uniform vec4 uColor;\n"
                    + "uniform float uAlpha;\n"
                    + "uniform int uLightCount;\n"
                    + "uniform vec3 uLightPosition[" + MAX_LIGHTS + "];\n"
                    + "uniform vec3 uLightColor[" + MAX_LIGHTS + "];\n"
                    + "varying vec2 vTexCoord;\n"
                    + "varying vec3 vNormal;\n"
                    + "varying vec3 vWorld;\n"
                    + "void main() {\n"
                    + "    vec4 base = uUseTexture > 0.5 ? texture2D(uTexture, vTexCoord) : uColor;\n"
                    + "    vec3 light = vec3(1.0);\n"
                    + "    if (uLightCount > 0) {\n"
                    + "        vec3 n = normalize(vNormal);\n"
                    + "        light = vec3(0.3);\n"
                    + "        for (int i = 0; i < " + MAX_LIGHTS + "; i++) {\n"
                    + "            if (i >= uLightCount) break;\n"
                    + "            vec3 l = normalize(uLightPosition[i] - vWorld);\n"
                    + "            light += uLightColor[i] * max(dot(n, l), 0.0);\n"
                    + "        }\n"
                    + "    }\n"
                    + "    gl_FragColor = vec4(base.rgb * min(light, vec3(1.0)), base.a) * uAlpha;\n"
                    + "}\n";

    private final Scene scene = new Scene();
    private final TextureManager textureManager = new TextureManager();
    private final List<OffscreenTarget> renderTargets = new ArrayList<>();
    private OffscreenTarget renderTarget;
    private String name;
    private int viewportWidth;
    private int viewportHeight;
    private boolean sceneInitialized;
    private int program;

    private final float[] mvp = new float[16];
    private final float[] model = new float[16];
    private final float[] lightPositions = new float[3 * MAX_LIGHTS];
    private final float[] lightColors = new float[3 * MAX_LIGHTS];

    public BaseRenderer(Context context) {
        if (EngineGlobals.context == null && context != null) {
            EngineGlobals.context = context.getApplicationContext();
        }
    }

    /**
     * Sets up the scene once (initScene); called when the GL surface exists.
     */
    protected abstract void initScene();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Scene getScene() {
        return scene;
    }

    public Camera getCurrentCamera() {
        return scene.getCamera();
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public int getViewportWidth() {
        return viewportWidth;
    }

    public int getViewportHeight() {
        return viewportHeight;
    }

    /**
     * The target the next frames are drawn into; null draws into the current surface.
     */
    public void setRenderTarget(OffscreenTarget renderTarget) {
        this.renderTarget = renderTarget;
    }

    public void addRenderTarget(OffscreenTarget target) {
        if (!renderTargets.contains(target)) {
            renderTargets.add(target);
        }
    }

    /**
     * A size of -1 means the surface size is not known yet.
     */
    public void onSurfaceCreated(int width, int height) {
        if (width > 0 && height > 0) {
            setViewport(width, height);
        }
        if (!sceneInitialized) {
            sceneInitialized = true;
            initScene();
        }
    }

    public void onSurfaceSizeChanged(int width, int height) {
        setViewport(width, height);
    }

    /**
     * Frees the shader and the render targets; the next surface builds them again.
     */
    public void onSurfaceDestroyed() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        for (OffscreenTarget target : renderTargets) {
            target.release();
        }
        renderTargets.clear();
        renderTarget = null;
        sceneInitialized = false;
    }

    private void setViewport(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
        scene.setViewport(width, height);
    }

    /**
     * Draws one frame of the scene.
     *
     * @param elapsedRealTime time of the frame in ms
     * @param deltaTime       time since the last frame in ms
     */
    protected void onRender(long elapsedRealTime, double deltaTime) {
        if (renderTarget != null) {
            renderTarget.bind();
        }
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (program == 0) {
            program = buildProgram();
        }
        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        Camera camera = getCurrentCamera();
        Matrix4 viewProjection = camera.getProjectionMatrix().clone().multiply(camera.getViewMatrix());

        List<ALight> lights = scene.getLights();
        int lightCount = Math.min(lights.size(), MAX_LIGHTS);
        for (int i = 0; i < lightCount; i++) {
            ALight light = lights.get(i);
            float[] color = light.getColor();
            lightPositions[i * 3] = (float) light.getX();
            lightPositions[i * 3 + 1] = (float) light.getY();
            lightPositions[i * 3 + 2] = (float) light.getZ();
            lightColors[i * 3] = color[0] * light.getPower();
            lightColors[i * 3 + 1] = color[1] * light.getPower();
            lightColors[i * 3 + 2] = color[2] * light.getPower();
        }
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uLightCount"), lightCount);
        GLES20.glUniform3fv(GLES20.glGetUniformLocation(program, "uLightPosition"), MAX_LIGHTS, lightPositions, 0);
        GLES20.glUniform3fv(GLES20.glGetUniformLocation(program, "uLightColor"), MAX_LIGHTS, lightColors, 0);

        for (SceneNode node : scene.getNodes()) {
            drawNode(node, viewProjection, 1f);
        }

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthMask(true);
        if (renderTarget != null) {
            renderTarget.unbind();
        }
    }

    private void drawNode(SceneNode node, Matrix4 viewProjection, float parentAlpha) {
        if (!node.isVisible()) {
            return;
        }
        float alpha = parentAlpha * node.getAlpha();
        Material material = node.getMaterial();
        if (node.getVertexCount() > 0 && material != null && material.isEnabled()) {
            node.getModelMatrix().toFloatArray(model);
            viewProjection.clone().multiply(node.getModelMatrix()).toFloatArray(mvp);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvp, 0);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uModelMatrix"), 1, false, model, 0);

            int textureId = material.getBoundTextureId();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Math.max(textureId, 0));
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uUseTexture"), textureId > 0 ? 1f : 0f);
            float[] c = material.getColor();
            GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "uColor"), c[0] * c[3], c[1] * c[3], c[2] * c[3], c[3]);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAlpha"), alpha);

            if (node.isDepthTestEnabled()) {
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            } else {
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            }
            GLES20.glDepthMask(node.isDepthMaskEnabled() && !node.isTransparent());
            if (node.isDoubleSided()) {
                GLES20.glDisable(GLES20.GL_CULL_FACE);
            } else {
                GLES20.glEnable(GLES20.GL_CULL_FACE);
                GLES20.glCullFace(node.isBackSided() ? GLES20.GL_FRONT : GLES20.GL_BACK);
            }

            bindAttribute("aPosition", 3, node.getPositions());
            bindAttribute("aNormal", 3, node.getNormals());
            bindAttribute("aTexCoord", 2, node.getTexCoords());
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, node.getVertexCount());
        }
        for (int i = 0; i < node.getNumChildren(); i++) {
            drawNode(node.getChildAt(i), viewProjection, alpha);
        }
    }

    private void bindAttribute(String name, int size, FloatBuffer buffer) {
        int location = GLES20.glGetAttribLocation(program, name);
        if (location < 0) {
            return;
        }
        buffer.position(0);
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, buffer);
    }

    /**
     * This stub checks neither the compile nor the link status, so a shader error goes unreported
     * and the program is used as it is; Rajawali checks the link status of its shader programs and
     * logs the failure.
     */
    private static int buildProgram() {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
