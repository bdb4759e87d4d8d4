/*
 * Pairs two int values, icon and name, for one logo design category tab.
 */
package prilaren.com.pack.bean.logo;

/**
 * @apiNote logo 设计 分类
 */
public class DesignTab {
    public int icon;
    public int name;

    public DesignTab(int icon, int name) {
        this.icon = icon;
        this.name = name;
    }
}
