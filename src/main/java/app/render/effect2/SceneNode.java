/*
 * Contract for an item in the layer tree: geometry and anchor, display flags and colour values, a
 * parent SceneGroup link, and a framebuffer cache of the item's drawn pixels. render(output,
 * viewport) draws the item; in SceneItem it redraws the cache first when isRenderCacheValid is
 * false. markCacheDirty drops that validity, and invalidateParent passes the change up to the
 * group so it recomposes.
 */
package app.render.effect2;

import com.prilaren.vavcomposition.utils.entity.AreaF;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.GlBuffer;

public interface SceneNode {

    float getPosX();

    void setPosX(float posX);

    float getPosY();

    void setPosY(float posY);

    void setPosition(float posX, float posY);

    float getWidth();

    void setWidth(float width);

    float getHeight();

    void setHeight(float height);

    void setSize(float width, float height);

    float getCenterX();

    float getCenterY();

    void setCenterPosition(float centerX, float centerY);

    void markCacheDirty();

    // 获取上级组
    SceneGroup getParent();

    void setParent(SceneGroup parent);

    /**
     * 渲染缓存
     */
    Framebuffer getRenderCache();


    void setLocked(boolean locked);

    void setDisabled(boolean disabled);

    void setVisible(boolean visible);

    boolean isVisible();

    /**
     * In SceneItem this redraws the cache at once, whatever the validity flag says, and sets the
     * flag only on success.
     */
    void renderAtCache();

    boolean isFlipY();

    boolean isMirrorX();

    void setMirrorY(boolean v);

    boolean isMirrorY();


    // 释放资源
    void releaseResources();

    void setOpacity(float v);

    void setScaleX(float v);

    void setRenderTarget(GlBuffer buf);

    int getBlendMode();

    GlBuffer getRenderTarget();

    /**
     * With releaseResources true, the node's GL resources are freed after it is detached; nothing
     * happens without a parent.
     */
    void removeFromParent(boolean releaseResources);

    void bringToFront();

    float getAnchorX();

    float getAnchorY();

    void setAnchor(float anchorX, float anchorY);

    void setDebugName(String str);

    boolean isRenderCacheValid();

    /**
     * Sets the flag by hand: true makes render draw the cache as it is, false redraws it first.
     */
    void setRenderCacheValid(boolean valid);

    void render(Framebuffer2 output, AreaF viewport);


    /**
     * Marks only the parent's cache dirty, for changes that move the node without altering its own
     * pixels.
     */
    void invalidateParent();

    float getScale();

    float getRotationZ();

    float getRotationX();

    float getRotationY();

    float getDepthScale();

    float getScaleX();

    float getContrast();

    float getSaturation();

    float getBlur();

    boolean isSelected();
}
