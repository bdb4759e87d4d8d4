/*
 * Contract for a container of clips, implemented by ClipGroup, covering ordered insertion,
 * removal, replacement, reordering and lookup by position; ClipBase.bringToFront and bringTo call
 * into it through the clip's parent link.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import java.util.List;

public interface IClipParent {

    // 向最后添加子对象
    void addChild(ClipBase clip);

    // 向指定位置添加子对象
    void addChild(int pos, ClipBase clip);

    // 删除指定对象
    boolean removeChild(ClipBase clip);

    // 删除指定位置的子对象
    ClipBase removeChild(int pos);

    // 设置指定位置的子对象
    void setChildAt(int pos, ClipBase clip);

    // 交换两个子对象的位置
    boolean swapChildren(ClipBase left, ClipBase right);

    // 将对象移动到指定位置
    void bringChildTo(int pos, ClipBase clip);

    // 将子对象移动到最前
    void bringChildToFront(ClipBase clip);

    // 遍历所有子对象，对对象做某种操作
    void forEachChild(@NonNull Consumer<ClipBase> consumer);

    // 获取子对象数量
    int getChildCount();

    // 根据位置获取子对象
    ClipBase getChildAt(int pos);

    /**
     * ClipGroup returns List.indexOf, which is -1 when no equal clip is present.
     */
    int indexOfChild(ClipBase clip);

    /**
     * ClipGroup returns its live list rather than a copy.
     */
    List<ClipBase> getChildren();
}
