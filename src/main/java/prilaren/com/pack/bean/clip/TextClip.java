/*
 * A clip group carrying TextExtra text settings, which take part in equality, hashing and cloning
 * on top of ClipGroup.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

import java.util.Objects;

import prilaren.com.pack.bean.TextExtra;

public class TextClip extends ClipGroup {
    public TextExtra textExtra;

    public TextClip() {
    }

    public TextClip(int id, TextExtra textExtra) {
        super(id);
        this.textExtra = textExtra;
    }

    public void setTextExtra(TextExtra textExtra) {
        this.textExtra = textExtra;
    }

    public TextExtra getTextExtra() {
        return textExtra;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match on TextClip, so a subclass instance never equals a TextClip.
        if (o == null || TextClip.class != o.getClass()) return false;
        if (!super.equals(o)) return false;
        TextClip textClip = (TextClip) o;
        return Objects.equals(textExtra, textClip.textExtra);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), textExtra);
    }

    @Nullable
    @Override
    public TextClip clone() {
        TextClip clone = (TextClip) super.clone();
        if (clone == null) {
            return null;
        }

        // The clone gets its own TextExtra via TextExtra.clone() rather than sharing the
        // original's reference.
        clone.textExtra = this.textExtra.clone();

        return clone;
    }
}
