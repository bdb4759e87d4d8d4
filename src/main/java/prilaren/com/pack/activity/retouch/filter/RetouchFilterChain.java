/*
 * Chains several filters over a caller-supplied FrameBuffer to turn a source texture and a
 * template texture into one output. The template first yields a cached effect texture: two
 * normal-filter renders, one at full and one at quarter size, are blurred and merged by a
 * soft-light blend into resultBuffer. process then runs a restore pass of the source against that
 * effect, a mock-up pass of the source against the template, and a mask pass that combines the
 * restored result, the template and the mock-up result. initFilters or setRestoreStrength must run
 * before process does any work, and release frees every filter and the cached buffer.
 */
package prilaren.com.pack.activity.retouch.filter;

import android.opengl.GLES20;

import prilaren.com.pack.opengl.buffer.FrameBuffer;

public class RetouchFilterChain {

    private NormalFilter normalFilter;

    private GaussianBlur quarterResBlur;
    private GaussianBlur fullResBlur;

    private SoftLightBlendFilter softLightFilter;

    private RestoreFilter restoreFilter;

    private MockUpTexDifferentFilter mockUpTexFilter;
    private MaskTexFilter maskTexFilter;

    private boolean initialized;

    /**
     * Builds the effect from one source: a full-size normal render blurred with sigma 4, a
     * quarter-size render blurred with sigma 8, and a soft-light blend of the two.
     */
    private int renderEffectTexture(FrameBuffer buffer, int texture, int width, int height) {
        buffer.setSize(width, height);
        normalFilter.setSize(width, height);
        normalFilter.setStrength(0.75f);
        normalFilter.render(texture);
        int effectTex = buffer.flushAndGetTexture();

        fullResBlur.setSigma(4f);
        effectTex = fullResBlur.blur(effectTex, width, height, buffer);

        // Integer division: 1080x1920 gives 270x480, 1001 gives 250, and a side under 4 pixels
        // gives 0.
        int quarterWidth = width / 4, quarterHeight = height / 4;
        buffer.setSize(quarterWidth, quarterHeight);
        // The quarter-size passes need a matching viewport. The full viewport is restored after
        // the blur so the blend covers the whole output.
        GLES20.glViewport(0, 0, quarterWidth, quarterHeight);
        normalFilter.setSize(quarterWidth, quarterHeight);
        normalFilter.setStrength(0.75f);
        // This renders from the original source again, not from the full-size result.
        normalFilter.render(texture);
        int quarterTex = buffer.flushAndGetTexture();

        quarterResBlur.setSigma(8.0f);
        quarterTex = quarterResBlur.blur(quarterTex, quarterWidth, quarterHeight, buffer);
        GLES20.glViewport(0, 0, width, height);

        // resultBuffer is owned by the chain and outlives the call. Its texture is what process
        // reuses later.
        if (resultBuffer == null) {
            resultBuffer = new FrameBuffer();
        }
        resultBuffer.setSize(width, height);
        // effectTex is bound as the main input and quarterTex as inputImageTexture2 on unit 1.
        softLightFilter.drawFrame(effectTex, quarterTex);
        return resultBuffer.flushAndGetTexture();
    }

    private int applyMockUpTexture(int texture, int normalTexture, int width, int height, FrameBuffer buffer) {
        // apply mockUp texture
        buffer.setSize(width, height);
        mockUpTexFilter.drawFrame(texture, normalTexture);
        return buffer.flushAndGetTexture();
    }

    private int applyMaskTexture(int texture, int normalTexture, int maskTexture, int width, int height, FrameBuffer buffer) {
        buffer.setSize(width, height);
        maskTexFilter.drawFrameWithExtras(texture, normalTexture, maskTexture);
        return buffer.flushAndGetTexture();
    }

    private FrameBuffer resultBuffer;

    private int applyRestore(int texture, int beautyTexture, int width, int height, FrameBuffer buffer) {
        buffer.setSize(width, height);
        restoreFilter.drawFrame(texture, beautyTexture);
        return buffer.flushAndGetTexture();
    }

    /**
     * Each filter is built only if it is missing, so repeated calls keep existing objects and
     * their state, such as the restore strength.
     */
    public void initFilters() {

        if (normalFilter == null) {
            normalFilter = new NormalFilter();
        }

        if (restoreFilter == null) {
            restoreFilter = new RestoreFilter();
        }

        if (mockUpTexFilter == null) {
            mockUpTexFilter = new MockUpTexDifferentFilter();
        }

        if (maskTexFilter == null) {
            maskTexFilter = new MaskTexFilter();
        }

        if (quarterResBlur == null) {
            quarterResBlur = new GaussianBlur();
        }

        if (fullResBlur == null) {
            fullResBlur = new GaussianBlur();
        }

        if (softLightFilter == null) {
            softLightFilter = new SoftLightBlendFilter();
        }

        // process returns its input unchanged until this flag is set.
        initialized = true;
    }

    /**
     * Destroys every filter and resultBuffer and clears the flag, so the next initFilters builds
     * fresh objects and the effect is rendered again.
     */
    public void release() {
        if (normalFilter != null) {
            normalFilter.destroy();
            normalFilter = null;
        }

        if (restoreFilter != null) {
            restoreFilter.destroy();
            restoreFilter = null;
        }

        if (mockUpTexFilter != null) {
            mockUpTexFilter.destroy();
            mockUpTexFilter = null;
        }

        if (maskTexFilter != null) {
            maskTexFilter.destroy();
            maskTexFilter = null;
        }

        if (quarterResBlur != null) {
            quarterResBlur.destroy();
            quarterResBlur = null;
        }

        if (fullResBlur != null) {
            fullResBlur.destroy();
            fullResBlur = null;
        }

        if (softLightFilter != null) {
            softLightFilter.destroy();
            softLightFilter = null;
        }

        if (resultBuffer != null) {
            resultBuffer.release();
            resultBuffer = null;
        }

        initialized = false;
    }

    // texture    原始的texture
    // normalTexture 原本的效果的template
    public int process(int texture, int normalTexture, int width, int height, FrameBuffer buffer) {
        // Without filters, the source texture passes through untouched.
        if (!initialized) {
            return texture;
        }

        int outputTexture;

        int beautyTexture;
        // Once resultBuffer exists, the effect is not recomputed even if normalTexture or the size
        // changes. This holds until release.
        if (resultBuffer != null) {
            beautyTexture = resultBuffer.getTexture();
        } else {
            beautyTexture = renderEffectTexture(buffer, normalTexture, width, height);
        }

        // 添加效果
        outputTexture = applyRestore(texture, beautyTexture, width, height, buffer);

        // 3. apply mockUp texture
        int mockUpTexture = applyMockUpTexture(texture, normalTexture, width, height, buffer);

        // 4. mask texture
        return applyMaskTexture(outputTexture, normalTexture, mockUpTexture, width, height, buffer);
    }

    /********************************************************/
    /******************	GetterSetter	 ******************/
    /********************************************************/
    public void setRestoreStrength(float strength) {
        // Builds any missing filters, which also sets initialized, so process starts working after
        // this call.
        initFilters();
        restoreFilter.setStrength(strength);
    }
}
