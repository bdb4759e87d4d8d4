/*
 * Keeps up to three optional DrawGroups, main, top and side, as children of one CompositeLayer.
 * Each per-group setter creates the group on its first non-null layout, swaps the layout on an
 * existing group, or releases and detaches the group on null. setLayouts runs all three setters
 * and sets main's visibility. It then adds any group that has no parent, in top, side, main order.
 * Disabled, locked, render target and size changes are pushed down to the groups.
 */
package app.view.text;

import androidx.annotation.NonNull;

import gl.render.GlBuffer;
import app.render.pool.FramebufferPool;
import app.render.effect2.SceneNodeHelper;
import app.render.video.EffectRenderer;

/**
 * LayerPanel is a {@link CompositeLayer} that contains 3 {@link DrawGroup}s,
 * which can be used to display multiple layouts in one panel.
 */
public class LayerPanel extends CompositeLayer {
    /**
     * Null until a layout is set; a group made by a setter stays unparented until setLayouts adds
     * it.
     */
    public DrawGroup mainGroup;
    public DrawGroup topGroup;
    public DrawGroup sideGroup;

    public LayerPanel(@NonNull FramebufferPool renderer) {
        super(renderer);
    }

    public void setMainLayout(EffectRenderer mainLayout) {
        if (mainLayout == null) {
            // Resources are released before the group is detached from this panel.
            if (mainGroup != null) {
                mainGroup.releaseResources();
                detachChild(mainGroup);
                mainGroup = null;
            }
            return;
        }
        // An existing group keeps its parent and state; only its layout changes, which releases
        // the old layout.
        if (mainGroup != null) {
            mainGroup.setLayout(mainLayout);
        } else {
            mainGroup = new DrawGroup(renderer, mainLayout);
        }
    }

    /**
     * Same create, swap or remove rules as setMainLayout, applied to the side group.
     */
    public void setSideLayout(EffectRenderer sideLayout) {
        if (sideLayout == null) {
            if (sideGroup != null) {
                sideGroup.releaseResources();
                detachChild(sideGroup);
                sideGroup = null;
            }
            return;
        }
        if (sideGroup != null) {
            sideGroup.setLayout(sideLayout);
        } else {
            sideGroup = new DrawGroup(renderer, sideLayout);
        }
    }

    /**
     * Same rules again for the top group.
     */
    public void setTopLayout(EffectRenderer topLayout) {
        if (topLayout == null) {
            if (topGroup != null) {
                topGroup.releaseResources();
                detachChild(topGroup);
                topGroup = null;
            }
            return;
        }
        if (topGroup != null) {
            topGroup.setLayout(topLayout);
        } else {
            topGroup = new DrawGroup(renderer, topLayout);
        }
    }

    public DrawGroup getSideGroup() {
        return sideGroup;
    }

    /**
     * setLayouts adds layout to {@link LayerPanel} and displays the Layers,
     * also releases the previous Layers.
     *
     * @param mainLayout the main layout
     * @param sideLayout the side layout
     * @param topLayout  the top layout
     */
    public void setLayouts(EffectRenderer mainLayout,
                           EffectRenderer sideLayout,
                           EffectRenderer topLayout,
                           boolean hideMainLayer) {
        this.setMainLayout(mainLayout);
        this.setSideLayout(sideLayout);
        this.setTopLayout(topLayout);

        // Only the main group's visibility is set here; top and side keep theirs.
        if (mainGroup != null) {
            if (hideMainLayer) {
                mainGroup.setVisible(false);
            } else {
                mainGroup.setVisible(true);
            }
        }

        // The parent check stops repeated calls from adding a group twice.
        if (this.topGroup != null
                && this.topGroup.getParent() == null) {
            addChild(this.topGroup);
        }
        if (this.sideGroup != null
                && this.sideGroup.getParent() == null) {
            addChild(this.sideGroup);
        }
        if (this.mainGroup != null
                && this.mainGroup.getParent() == null) {
            addChild(this.mainGroup);
        }
    }

    /**
     * Forwarded to each existing group only.
     */
    @Override
    public void setDisabled(boolean disabled) {
        if (mainGroup != null) {
            mainGroup.setDisabled(disabled);
        }
        if (topGroup != null) {
            topGroup.setDisabled(disabled);
        }
        if (sideGroup != null) {
            sideGroup.setDisabled(disabled);
        }
    }

    @Override
    public void setLocked(boolean locked) {
        if (mainGroup != null) {
            mainGroup.setLocked(locked);
        }
        if (topGroup != null) {
            topGroup.setLocked(locked);
        }
        if (sideGroup != null) {
            sideGroup.setLocked(locked);
        }
    }

    @Override
    public void setRenderTarget(GlBuffer renderTarget) {
        // The panel's own target is set as well as each existing group's.
        super.setRenderTarget(renderTarget);
        if (mainGroup != null) {
            mainGroup.setRenderTarget(renderTarget);
        }
        if (topGroup != null) {
            topGroup.setRenderTarget(renderTarget);
        }
        if (sideGroup != null) {
            sideGroup.setRenderTarget(renderTarget);
        }
    }

    @Override
    public void setSize(float width, float height) {
        SceneNodeHelper.setSize(this, width, height);
        // Each non-null child gets the panel's full size, not a scaled one.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != null) {
                getChildAt(i).setSize(width, height);
            }
        }
    }
}
