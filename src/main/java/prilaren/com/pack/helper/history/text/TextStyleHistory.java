/*
 * The other single TextHistory, created on the first getInstance call after a second null check
 * under the class lock.
 */
package prilaren.com.pack.helper.history.text;

public class TextStyleHistory extends TextHistory {

    private static TextStyleHistory instance;

    private TextStyleHistory() {
    }

    public static TextStyleHistory getInstance() {
        if (instance == null) {
            synchronized (TextStyleHistory.class) {
                if (instance == null) {
                    instance = new TextStyleHistory();
                }
            }
        }
        return instance;
    }
}
