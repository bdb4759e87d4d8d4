package prilaren.com.pack.activity.retouch.history;

/**
 * History entry for a text edit. While saved is false it makes hasUnsavedText report true.
 */
public class TextAction extends Action {
    public String oldText;
    public String newText;
    public boolean saved;

    public TextAction(String oldText, String newText, boolean saved) {
        this.oldText = oldText;
        this.newText = newText;
        this.saved = saved;
    }
}
