/*
 * Base for shader programs. initProgram builds the program from the stored sources, and programId
 * is 0 whenever there is no program. Uniform and attribute locations are cached by name, texture
 * units are given out to sampler locations, and draw applies the stored viewport. The usual order
 * is to initialize, call useProgram, set textures and uniforms, then draw, either directly or
 * through runWithState, which wraps draw in a framebuffer's bind and unbind. destroy deletes the
 * program and clears every cache, so a later initProgram starts fresh.
 */
package gl.render;

import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;

import app.render.effect2.DebugFlags;
import gl.GlHelper;

import com.prilaren.vavcomposition.utils.entity.Viewport;

import java.nio.FloatBuffer;

public abstract class GlProgram implements Renderable {
    protected final String tag = getClass().getSimpleName();
    private int programId = 0;
    /**
     * Maps a uniform name to its location, with -1 meaning not cached, so a name the program lacks
     * is queried from GL again on every call.
     */
    private final Bundle uniformCache = new Bundle();
    /**
     * Maps a uniform location to a GL_TEXTUREn enum value rather than a unit index; a location
     * keeps its unit until destroy or an invalid-program lookup clears the map.
     */
    private final SparseIntArray texUnits = new SparseIntArray();
    private final Bundle attribCache = new Bundle();
    protected final Viewport viewport = new Viewport();
    private String vertexSource, fragmentSource;
    private boolean checkEnabled = true;
    /**
     * Passed to GlHelper.prepareDraw on each draw while checkEnabled is true.
     */
    private int checkStage = 0;

    public GlProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    // Reuses the unit already given to this location, else takes the first free one.
    private int acquireTexUnit(int loc) {
        if (!isProgramValid()) {
            Log.e(tag, "getTexUnit: not initialized");
            texUnits.clear();
            return -1;
        }
        int existUnit = texUnits.get(loc, -1);
        if (existUnit != -1) {
            return existUnit;
        }
        final int base = GLES20.GL_TEXTURE0;
        // Scans GL_TEXTURE0 to GL_TEXTURE0+15 for a unit no location holds yet. For example,
        // locations 3 then 5 get units 0 and 1, and a second bind of location 3 reuses unit 0.
        int count = 16;
        for (int unit = base; unit < base + count; unit++) {
            if (texUnits.indexOfValue(unit) < 0) {
                texUnits.put(loc, unit);
                return unit;
            }
        }
        Log.e(tag, "getTexUnit: device may not support more than 16 texture unit.");
        return -1;
    }

    @Override
    public void draw() {
        if (checkEnabled) {
            GlHelper.prepareDraw(checkStage);
        }
        // The viewport comes from the last setViewport call and is applied on every draw.
        GLES20.glViewport(viewport.x, viewport.y, viewport.width, viewport.height);
    }

    public void useProgram() {
        GLES20.glUseProgram(programId);
    }

    public void unbindProgram() {
        GLES20.glUseProgram(0);
    }

    public void setViewport(int x, int y, int w, int h) {
        viewport.set(x, y, w, h);
    }

    public void destroy() {
        if (!isProgramValid()) {
            return;
        }
        if (DebugFlags.enabled) {
            // Only checked when debug flags are on; otherwise a program still in use is deleted
            // anyway.
            if (isProgramInUse()) {
                throw new IllegalStateException("program still in use");
            }
        }
        uniformCache.clear();
        attribCache.clear();
        texUnits.clear();
        GLES20.glDeleteProgram(programId);
        // Zeroing the id makes isProgramValid false, so initProgram may be called again.
        programId = 0;
        if (DebugFlags.enabled) {
            GlHelper.assertNoGlError("program destroyRes");
        }
    }

    public final int getAttribLocation(String attribKey) {
        if (!isProgramValid()) {
            Log.e(tag, "getAttribLoc: not initialzed");
            attribCache.clear();
            return -1;
        }
        // A cached -1 means the attribute was not found, and it is queried again next time.
        int loc = attribCache.getInt(attribKey, -1);
        if (loc == -1) {
            loc = GLES20.glGetAttribLocation(programId, attribKey);
            attribCache.putInt(attribKey, loc);
        }
        return loc;
    }

    public final int getUniformLocation(String uniformKey) {
        if (!isProgramValid()) {
            Log.e(tag, "getUniformLoc: not initialzed");
            uniformCache.clear();
            return -1;
        }
        int loc = uniformCache.getInt(uniformKey, -1);
        if (loc == -1) {
            loc = GLES20.glGetUniformLocation(programId, uniformKey);
            uniformCache.putInt(uniformKey, loc);
        }
        return loc;
    }

    public void bindTexture(String texKey, GlObject textureObject) {
        int texLoc = getUniformLocation(texKey);
        if (texLoc == -1) {
            Log.e(tag, "glBindTexture: texture loc not found." + texKey);
            return;
        }
        int texUnit = acquireTexUnit(texLoc);
        if (texUnit == -1) {
            Log.e(tag, "glBindTexture: texture unit not available." + texKey);
            return;
        }
        int texTarget = textureObject.getTarget();
        // The active texture unit stays switched after this call.
        GLES20.glActiveTexture(texUnit);
        GLES20.glBindTexture(texTarget, textureObject.id());
        // Sampler uniforms take a unit index, not the enum, so GL_TEXTURE2 becomes 2; glUniform
        // writes to the program in use, so useProgram must come first.
        GLES20.glUniform1i(texLoc, texUnit - GLES20.GL_TEXTURE0);
        GlHelper.checkGlError(getClass().getSimpleName() + " glBindTexture ");
    }

    public void setFloat(String uniformName, float value) {
        int location = getUniformLocation(uniformName);
        if (location != -1) {
            GLES20.glUniform1f(location, value);
        }
    }

    public void setInt(String uniformName, int value) {
        int location = getUniformLocation(uniformName);
        if (location != -1) {
            GLES20.glUniform1i(location, value);
        }
    }

    public void setVec2(String uniformName, float x, float y) {
        int location = getUniformLocation(uniformName);
        if (location != -1) {
            GLES20.glUniform2f(location, x, y);
        }
    }

    public void setVec2Array(String uniformName, int count, float[] values, int offset) {
        int location = getUniformLocation(uniformName);
        if (location != -1) {
            GLES20.glUniform2fv(location, count, values, offset);
        }
    }

    public void setVec3Array(String uniformName, int count, float[] values, int offset) {
        int location = getUniformLocation(uniformName);
        if (location != -1) {
            GLES20.glUniform3fv(location, count, values, offset);
        }
    }

    public void setVec4Array(String uniformName, int count, float[] values, int offset) {
        int location = getUniformLocation(uniformName);
        if (location != -1) {
            GLES20.glUniform4fv(location, count, values, offset);
        }
    }

    public void setMatrix4Array(String uniformName, int count, FloatBuffer matVec) {
        int location = getUniformLocation(uniformName);
        if (location != -1) {
            GLES20.glUniformMatrix4fv(location, count, false, matVec);
        }
    }


    public boolean initProgram() {
        if (isProgramValid()) {
            // A second initProgram throws; ensureInitialized builds the program only when needed.
            throw new IllegalStateException("program has initialized.");
        }
        programId = GlHelper.createProgram(vertexSource, fragmentSource);
        return programId != 0;
    }

    public boolean ensureInitialized() {
        return isProgramValid() || initProgram();
    }

    public boolean isProgramValid() {
        // glIsProgram is checked only when debug flags are on; otherwise any non-zero id counts as
        // valid.
        return programId != 0 && (!DebugFlags.enabled || GLES20.glIsProgram(programId));
    }

    public boolean isProgramInUse() {
        int[] currentProgram = {0};
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, currentProgram, 0);
        return programId != 0 && programId == currentProgram[0];
    }

    public void setCheckFlags(boolean enabled, int stage) {
        checkEnabled = enabled;
        checkStage = stage;
    }

    @Override
    public void runWithState(Framebuffer2 state) {
        RenderScope.runScoped(this, state);
    }

}
