/*
 * History entry that records a single integer x, y point.
 */
package prilaren.com.pack.activity.retouch.history;

public class PointAction extends Action {
    public int x;
    public int y;

    public PointAction(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
