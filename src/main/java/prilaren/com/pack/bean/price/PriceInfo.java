/*
 * Describes one price option: a type drawn from PriceType's values, two price strings, and three
 * localized tip texts. The getLc accessors turn each tip into a display string through
 * ShareUtils.getLocalizedName, passing "" as the fallback. They are kept out of JSON, so only the
 * raw fields are serialized. There are no setters, so fields are filled by whatever sets private
 * fields, such as a JSON reader.
 */
package prilaren.com.pack.bean.price;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import prilaren.com.pack.bean.LocalizedCategory;
import prilaren.com.pack.utils.ShareUtils;

public class PriceInfo {
    //类型
    private String type;

    private String price, sPrice;

    private LocalizedCategory priceTips, sTips;

    @JsonIgnore
    public String getLcSTips() {
        return ShareUtils.getLocalizedName(this.sTips, "");
    }

    @JsonIgnore
    public String getLcPriceTips() {
        return ShareUtils.getLocalizedName(this.priceTips, "");
    }

    private LocalizedCategory tips;

    @JsonIgnore
    public String getLcTips() {
        return ShareUtils.getLocalizedName(this.tips, "");
    }

    /**
     * SOURCE retention means this annotation exists only at compile time. Its constants are the
     * expected strings for the type field.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PriceType {
        String MONTH = "month";
        String YEAR = "year";
        String ONETIME = "oneTime";
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getsPrice() {
        return sPrice;
    }

    public LocalizedCategory getPriceTips() {
        return priceTips;
    }

    public LocalizedCategory getsTips() {
        return sTips;
    }

    public LocalizedCategory getTips() {
        return tips;
    }

    @Override
    public String toString() {
        return "PriceInfo{" +
                "type='" + type + '\'' +
                ", price='" + price + '\'' +
                ", sPrice='" + sPrice + '\'' +
                ", priceTips=" + priceTips +
                ", tips=" + tips +
                ", sTips=" + sTips +
                '}';
    }

}
