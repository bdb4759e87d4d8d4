/*
 * Holds one region's pricing entry: an id, comma-separated include and exclude region codes, a
 * flag marking the ordinary price, and that region's PriceInfo list. The code strings are the
 * stored form. getAreaIsoCodes and getAreaExcludeIsoCodes rebuild lists from them through splitStr
 * on every call, so the two list fields only hold the result of the last call and are kept out of
 * JSON.
 */
package prilaren.com.pack.bean.price;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AreaPriceInfo {
    private int id;

    //区域编号str支持多个。用英文逗号隔开
    private String areaIsoCodeStr;

    @JsonIgnore
    private List<String> areaIsoCodes;

    //排除的区域编号str。用英文逗号隔开
    private String areaExcludeIsoCodeStr;

    @JsonIgnore
    private List<String> areaExcludeIsoCodes;

    //普通价格
    private boolean normalPrice;

    private List<PriceInfo> infos;

    public int getId() {
        return id;
    }

    public String getAreaIsoCodeStr() {
        return areaIsoCodeStr;
    }

    @JsonIgnore
    public List<String> getAreaIsoCodes() {
        // A new list is built on each call, so a later setAreaIsoCodeStr takes effect at once, and
        // callers may add to the returned ArrayList.
        areaIsoCodes = new ArrayList<>();

        if (areaIsoCodeStr != null) {
            areaIsoCodes.addAll(splitStr(areaIsoCodeStr));
        }

        return areaIsoCodes;
    }

    public String getAreaExcludeIsoCodeStr() {
        return areaExcludeIsoCodeStr;
    }

    @JsonIgnore
    public List<String> getAreaExcludeIsoCodes() {
        areaExcludeIsoCodes = new ArrayList<>();

        if (areaExcludeIsoCodeStr != null) {
            areaExcludeIsoCodes.addAll(splitStr(areaExcludeIsoCodeStr));
        }

        return areaExcludeIsoCodes;
    }

    public boolean isNormalPrice() {
        return normalPrice;
    }

    public List<PriceInfo> getInfos() {
        return infos;
    }

    public void setAreaExcludeIsoCodeStr(String areaExcludeIsoCodeStr) {
        this.areaExcludeIsoCodeStr = areaExcludeIsoCodeStr;
    }

    public void setAreaIsoCodeStr(String areaIsoCodeStr) {
        this.areaIsoCodeStr = areaIsoCodeStr;
    }

    public void setInfos(List<PriceInfo> infos) {
        this.infos = infos;
    }

    /**
     * Removes every "{" and "}" and then splits on commas, so "{CN,US}" gives ["CN","US"]. Spaces
     * are not trimmed, so "CN, US" yields " US", and an empty string yields one empty entry.
     */
    public List<String> splitStr(String originStr) {
        if (originStr == null) {
            return new ArrayList<>();
        }

        originStr = originStr.replace("{","");
        originStr = originStr.replace("}","");

        return Arrays.asList(originStr.split(",")); //不支持asList的add方法
    }

    @Override
    public String toString() {
        return "AreaPriceInfo{" +
                "id=" + id +
                ", areaIsoCodeStr='" + areaIsoCodeStr + '\'' +
                ", areaExcludeIsoCodeStr='" + areaExcludeIsoCodeStr + '\'' +
                ", normalPrice=" + normalPrice +
                ", infos=" + infos +
                '}';
    }
}
