/*
 * A single, lazily created TextHistory whose stacks and per-kind lists are separate from those of
 * TextStyleHistory.
 */
package prilaren.com.pack.helper.history.text;

public class TextDocumentHistory extends TextHistory {

    private static TextDocumentHistory instance;

    private TextDocumentHistory() {
    }

    public static TextDocumentHistory getInstance() {
        if (instance == null) {
            synchronized (TextDocumentHistory.class) {
                if (instance == null) {
                    instance = new TextDocumentHistory();
                }
            }
        }
        return instance;
    }
}
