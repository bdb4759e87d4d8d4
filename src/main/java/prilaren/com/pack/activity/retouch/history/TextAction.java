package prilaren.com.pack.activity.retouch.history;

/**
 * History entry for one brush stroke: the image files before and after it. While erase is false
 * it makes hasRetouchStroke report true.
 */
public class TextAction extends Action {
    public String oldPath;
    public String newPath;
    public boolean erase;

    public TextAction(String oldPath, String newPath, boolean erase) {
        this.oldPath = oldPath;
        this.newPath = newPath;
        this.erase = erase;
    }
}
