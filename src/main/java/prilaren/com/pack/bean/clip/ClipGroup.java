/*
 * Holds an ordered list of child clips and keeps each child's parent link in step with that list:
 * adding sets the parent to this group, and removing or replacing clears it. A clip that has a
 * parent must be removed from it before it can be added or set here, which keeps a clip in one
 * group at a time. bringChildTo, bringChildToFront and swapChildren change only the order; index 0
 * is the first child and the last index is the front. Cloning copies the whole subtree.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 合成类
 * <p>
 * 作为其他 clip 的父
 */
public class ClipGroup extends ClipBase implements IClipParent, Cloneable {
    private List<ClipBase> children = new ArrayList<>();

    public ClipGroup() {
    }

    public ClipGroup(int id) {
        super(id);
    }

    @Nullable
    @Override
    public ClipGroup clone() {
        // super.clone leaves the clone sharing this children list. It is replaced with a new list
        // of cloned children whose parent is the new group, so the two trees can be edited apart.
        // Each child's own clone, such as a nested ClipGroup, copies its subtree in turn.
        ClipGroup clipGroup = (ClipGroup) super.clone();
        if (clipGroup != null) {
            if (children != null) {
                clipGroup.children = new ArrayList<>();
                for (ClipBase child : children) {
                    ClipBase childClone = child.clone();
                    if (childClone != null) {
                        childClone.setParent(clipGroup);
                    }
                    clipGroup.children.add(childClone);
                }
            }
        }
        return clipGroup;
    }

    /**
     * 添加子对象到最后
     */
    @Override
    public final void addChild(ClipBase child) {
        addChild(children.size(), child);
    }

    /**
     * 添加子对象到指定位置
     */
    @Override
    public final void addChild(int index, ClipBase child) {
        int nChild = children.size();
        // An index equal to the size is allowed and appends. For example, with 3 children index 3
        // appends and index 4 throws.
        if (null == child || index < 0 || index > nChild) {
            throw new IllegalArgumentException("child->" + child + " index->" + index + " nChild->" + nChild);
        }
        // A child still held by another parent, or already by this one, is refused; call
        // removeChild on its current parent first.
        if (child.getParent() != null) {
            throw new IllegalStateException("child parent->" + child.getParent());
        }
        children.add(index, child);
        child.setParent(this);
    }

    @Override
    public int indexOfChild(ClipBase clip) {
        return children.indexOf(clip);
    }

    /**
     * 删除指定的子对象
     */
    @Override
    public final boolean removeChild(ClipBase child) {
        if (child == null) throw new IllegalArgumentException("child->null");
        // List.remove drops the first element equal to child, and equality is by class and id. The
        // parent is then cleared on the object passed in.
        boolean success = children.remove(child);
        if (success) {
            child.setParent(null);
        }
        return success;
    }

    /**
     * 删除指定位置的子对象
     */
    @Override
    public final ClipBase removeChild(int index) {
        int nChild = children.size();
        if (index < 0 || index >= nChild)
            throw new IllegalArgumentException("index->" + index + " nChild->" + nChild);
        ClipBase removed = children.remove(index);
        if (removed != null) {
            removed.setParent(null);
        }
        return removed;
    }

    /**
     * 设置指定位置的子对象
     */
    @Override
    public void setChildAt(int index, ClipBase child) {
        int nChild = children.size();
        if (child == null || index < 0 || index >= nChild) {
            throw new IllegalArgumentException("child->" + child + " index->" + index + " nChild->" + nChild);
        }
        // Replacing a child with itself is refused as well, because its parent is already this
        // group.
        if (child.getParent() != null) {
            throw new IllegalStateException("child parent->" + child.getParent());
        }
        ClipBase replaced = children.set(index, child);
        // The replaced clip keeps this group as parent if an equal clip is still in the list.
        if (replaced != null && !children.contains(replaced)) {
            replaced.setParent(null);
        }
        child.setParent(this);
    }

    /**
     * 交换两个子对象的位置
     */
    @Override
    public boolean swapChildren(ClipBase left, ClipBase right) {
        int count = children.size();

        int leftIndex = -1, rightIndex = -1;

        // Children are matched by identity, not equals. If left and right are the same object only
        // leftIndex is set, so the method returns false. For example, [a,b,c] with swap(a,c)
        // becomes [c,b,a] and returns true.
        for (int i = 0; i < count; i++) {
            ClipBase child = children.get(i);
            if (left == child) {
                leftIndex = i;
            } else if (right == child) {
                rightIndex = i;
            }

            if (leftIndex != -1 && rightIndex != -1) {
                break;
            }
        }

        if (leftIndex != -1 && rightIndex != -1) {
            Collections.swap(children, leftIndex, rightIndex);
            return true;
        }
        return false;
    }

    @Override
    public void bringChildTo(int pos, ClipBase child) {
        // Nothing happens if the child is already at pos. In every other case the child is removed
        // and inserted at pos.
        if (getChildCount() > 0 && getChildAt(pos) == child) {
            return;
        } else {
            // pos must be a valid insert index after the removal, from 0 to the reduced count, or
            // addChild throws. For example, with [a,b,c], bringChildTo(2, a) removes a to leave 2
            // children, then inserts a at 2, giving [b,c,a].
            removeChild(child);
            addChild(pos, child);
        }
    }

    @Override
    public void bringChildToFront(ClipBase child) {
        // The last index; once the child is removed it equals the count, so the child is appended.
        bringChildTo(getChildCount() - 1, child);
    }

    /**
     * 对所有子对象执行某种操作
     */
    @Override
    public final void forEachChild(@NonNull Consumer<ClipBase> comsumer) {
        // The consumer must not add or remove children of this group during the loop, or the
        // ArrayList iterator throws ConcurrentModificationException.
        for (ClipBase child : children) {
            comsumer.accept(child);
        }
    }

    /**
     * 根据索引获取指定的子对象
     */
    @Override
    public final ClipBase getChildAt(int index) {
        // An out-of-range index returns null instead of throwing, so bringChildTo can probe any
        // pos.
        if (index < 0 || index >= children.size()) {
            return null;
        }
        return children.get(index);
    }

    @Override
    public List<ClipBase> getChildren() {
        // This is the live list; changes made through it bypass the parent bookkeeping above.
        return children;
    }

    /**
     * 获取子对象数量
     */
    @Override
    public final int getChildCount() {
        return children.size();
    }
}
