package prilaren.com.pack.bean;

import androidx.annotation.DrawableRes;

/**
 * One entry of a menu list: an id, an icon and a label.
 */
public class Menu {
    public int id;
    @DrawableRes
    public int icon;
    public String name;

    public Menu(int id, @DrawableRes int icon, String name) {
        this.id = id;
        this.icon = icon;
        this.name = name;
    }
}
