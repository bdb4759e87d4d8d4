/*
 * Holds a crop rectangle as integer origin and size, which can be rescaled in place per axis.
 */
package prilaren.com.pack.bean.cutout;

public class CutInfo {
    // 裁切的坐标和大小
    public int cutX;
    public int cutY;
    public int cutW;
    public int cutH;

    /**
     * Each *= truncates toward zero, so 101 scaled by 0.5 becomes 50.
     */
    public void scale(float scaleW, float scaleH){
        cutX *= scaleW;
        cutY *= scaleH;
        cutW *= scaleW;
        cutH *= scaleH;
    }

    public CutInfo() { }

    public CutInfo(int cutX, int cutY, int cutW, int cutH) {
        this.cutX = cutX;
        this.cutY = cutY;
        this.cutW = cutW;
        this.cutH = cutH;
    }
}
