/*
 * Provides one shared SourceHistory for source edits, created lazily on the first getInstance
 * call; all undo and redo behaviour comes from the parent class.
 */
package prilaren.com.pack.helper.background;

public class SourceEditHistory extends SourceHistory {

    private static SourceEditHistory instance = null;

    private SourceEditHistory(){

    }

    public static SourceEditHistory getInstance(){
        if (instance == null) {
            synchronized (SourceEditHistory.class) {
                if (instance == null) {
                    instance = new SourceEditHistory();
                }
            }
        }

        return instance;
    }

}
