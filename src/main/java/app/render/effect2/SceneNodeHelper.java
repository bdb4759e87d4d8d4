/*
 * Shared bodies for SceneNode's compound calls, built only from the node's own getters and
 * setters, so any invalidation those setters perform still runs.
 */
package app.render.effect2;

public final class SceneNodeHelper {

    /**
     * Top-left is the centre minus half the size: width 200 centred at 500 gives posX 400.
     */
    public static void setCenterPosition(SceneNode self, float centerX, float centerY) {
        self.setPosX(centerX - self.getWidth() / 2);
        self.setPosY(centerY - self.getHeight() / 2);
    }

    public static void setPosition(SceneNode self, float posX, float posY) {
        self.setPosX(posX);
        self.setPosY(posY);
    }

    public static void setSize(SceneNode self, float width, float height) {
        self.setWidth(width);
        self.setHeight(height);
    }


    /**
     * Without a parent nothing happens, not even the release; otherwise detachChild's result is
     * ignored.
     */
    public static void removeFromParent(SceneNode self, boolean release) {
        SceneGroup parent = self.getParent();
        if (parent != null) {
            parent.detachChild(self);
            if (release) self.releaseResources();
        }
    }

    /**
     * Re-adds the node through the parent's addChild; there is no effect without a parent.
     */
    public static void bringToFront(SceneNode self) {
        SceneGroup parent = self.getParent();
        if (parent != null) {
            parent.addChild(self);
        }
    }

    public static float centerX(SceneNode self) {
        return self.getPosX() + self.getWidth() / 2;
    }

    public static float centerY(SceneNode self) {
        return self.getPosY() + self.getHeight() / 2;
    }
}
