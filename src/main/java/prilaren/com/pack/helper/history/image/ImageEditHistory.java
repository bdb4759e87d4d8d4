/*
 * Provides one shared ImageHistory for image edits, created lazily on the first getInstance call;
 * all undo and redo behaviour comes from the parent class.
 */
package prilaren.com.pack.helper.history.image;

public class ImageEditHistory extends ImageHistory {

    private static ImageEditHistory instance = null;

    private ImageEditHistory(){

    }

    public static ImageEditHistory getInstance(){
        if (instance == null) {
            synchronized (ImageEditHistory.class) {
                if (instance == null) {
                    instance = new ImageEditHistory();
                }
            }
        }

        return instance;
    }

}
