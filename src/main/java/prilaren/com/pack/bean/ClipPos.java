package prilaren.com.pack.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.prilaren.vavcomposition.utils.entity.Pos;

/**
 * A crop rectangle kept as parts of the image size (sx, sy, sw, sh, 0..1) with its rotation r in
 * degrees and its pivot (spx, spy) as parts of the crop size. switchToPos turns it into pixels for
 * one image size. It travels between screens in an Intent.
 */
public class ClipPos extends Pos implements Parcelable {
    public float sx;
    public float sy;
    public float sw;
    public float sh;
    public float spx;
    public float spy;

    public ClipPos() {
    }

    protected ClipPos(Parcel in) {
        sx = in.readFloat();
        sy = in.readFloat();
        sw = in.readFloat();
        sh = in.readFloat();
        spx = in.readFloat();
        spy = in.readFloat();
        r = in.readFloat();
    }

    public void setSPos(float sx, float sy) {
        this.sx = sx;
        this.sy = sy;
    }

    public void setSSize(float sw, float sh) {
        this.sw = sw;
        this.sh = sh;
    }

    public void setSPivot(float spx, float spy) {
        this.spx = spx;
        this.spy = spy;
    }

    /**
     * Sets the pixel values for an image of the given size and returns this. Example: sx 0.25 on
     * a 400 wide image gives x 100.
     */
    public Pos switchToPos(int width, int height) {
        x = sx * width;
        y = sy * height;
        w = sw * width;
        h = sh * height;
        px = spx * w;
        py = spy * h;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(sx);
        dest.writeFloat(sy);
        dest.writeFloat(sw);
        dest.writeFloat(sh);
        dest.writeFloat(spx);
        dest.writeFloat(spy);
        dest.writeFloat(r);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClipPos> CREATOR = new Creator<ClipPos>() {
        @Override
        public ClipPos createFromParcel(Parcel in) {
            return new ClipPos(in);
        }

        @Override
        public ClipPos[] newArray(int size) {
            return new ClipPos[size];
        }
    };
}
