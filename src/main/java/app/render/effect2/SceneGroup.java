/*
 * A scene node that also holds an ordered list of child nodes, which can be inserted, looked up,
 * detached and swapped.
 */
package app.render.effect2;

public interface SceneGroup extends SceneNode {

    void addChildAt(int index, SceneNode item);

    void addChild(SceneNode item);

    void appendChild(SceneNode item);

    int getChildCount();

    int indexOf(SceneNode node);

    SceneNode getChildAt(int index);

    boolean detachChild(SceneNode node);

    boolean swapChildren(SceneNode first, SceneNode second);
}
