package prilaren.com.pack.bean.downloadSource;

/**
 * A list entry that stands for a choice other than an image, such as "original" (keep the
 * image as it is). It has no file and is never downloaded.
 */
public class TypeSource extends ImageSource {

    public enum Type {
        original
    }

    public Type type;

    public TypeSource(Type type) {
        this.type = type;
        // Lists select by id, so this entry must not share one with a real source.
        this.id = -1;
    }
}
