/*
 * Chooses the price set that applies to the current user from a list of AreaPriceInfo, and
 * separately finds the ordinary price set. Region choice reads and writes the area id kept in
 * StatusManager, so a region matched once is returned directly on later calls before any
 * country-code matching. The ordinary price list is filled lazily on first read and then kept.
 */
package prilaren.com.pack.bean.price;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.settings.StatusManager;

public class AreaPriceInfoGroup {
    private List<AreaPriceInfo> areaPrices;

    @JsonIgnore
    private List<PriceInfo> normalPriceInfo = new ArrayList<>();

    /**
     * 获取当前用户地区可用的价格信息
     */
    @Nullable
    public AreaPriceInfo getAreaPriceInfoByArea() {
        if (this.areaPrices == null || areaPrices.isEmpty()) {
            return null;
        }
        // -1 means no id is stored. A stored id wins as long as some entry still has it, without
        // the skuGroupIndexes check applied below.
        int areaId = StatusManager.getInstance().getAreaId();
        if (areaId != -1) {
            for (AreaPriceInfo areaPriceInfo : areaPrices) {
                if (areaId == areaPriceInfo.getId()) {
                    return areaPriceInfo;
                }
            }
        }

        String isoCode = StatusManager.getInstance().getCountryIso();

        // Entries are tried in list order and the first match wins. Entries whose id is not in
        // BillingManager.skuGroupIndexes are skipped.
        for (int i = 0; i < areaPrices.size(); i++) {
            AreaPriceInfo areaPriceInfo = areaPrices.get(i);

            boolean findProductId = false;
            for (int id : BillingManager.skuGroupIndexes) {
                if (areaPriceInfo.getId() == id) {
                    findProductId = true;
                    break;
                }
            }

            if (!findProductId) continue;

            final String areaIsoCodeStr = areaPriceInfo.getAreaIsoCodeStr();
            final String areaExcludeCodeStr = areaPriceInfo.getAreaExcludeIsoCodeStr();

            // The include list is checked before the exclude list. An entry with only an exclude
            // string matches every country not on it: with exclude "CN", a user in "US" matches.
            if (areaIsoCodeStr != null) {
                if (areaPriceInfo.getAreaIsoCodes().contains(isoCode)) {
                    // Storing the id lets the stored-id branch return this entry on later calls,
                    // even if the country code changes.
                    StatusManager.getInstance().setAreaId(areaPriceInfo.getId());
                    if (StatusManager.getInstance().isInAreaTwo()) {
                        EventTracker.sendEvent("提价用户_抽中");
                    }
                    return areaPriceInfo;
                }
            }
            if (areaExcludeCodeStr != null) {
                if (!areaPriceInfo.getAreaExcludeIsoCodes().contains(isoCode)) {
                    StatusManager.getInstance().setAreaId(areaPriceInfo.getId());
                    return areaPriceInfo;
                }
            }
        }
        return null;
    }

    public List<PriceInfo> getPriceInfoByArea() {
        AreaPriceInfo info = getAreaPriceInfoByArea();
        // Gives an empty list rather than null when no region matches, so callers can iterate the
        // result directly.
        return info != null ? info.getInfos() : new ArrayList<>();
    }

    /**
     * 寻找普通价格信息
     */
    public void findNormalPrice() {
        // Appends the infos of the first entry flagged as normalPrice and stops. It appends rather
        // than replaces, so the list is only filled once as long as getNormalPriceInfo is the
        // caller.
        if(this.areaPrices == null) return;

        for (AreaPriceInfo priceInfo : this.areaPrices) {
            if(priceInfo != null && priceInfo.isNormalPrice()) {
                this.normalPriceInfo.addAll(priceInfo.getInfos());
                break;
            }
        }
    }

    public void setNormalPriceInfo(List<PriceInfo> normalPriceInfo) {
        this.normalPriceInfo = normalPriceInfo;
    }

    @JsonIgnore
    public List<PriceInfo> getNormalPriceInfo() {
        // When no entry is flagged as normal, the list stays empty and each read scans areaPrices
        // again.
        if(this.normalPriceInfo.isEmpty()) {
            findNormalPrice();
        }
        return this.normalPriceInfo;
    }

    public List<AreaPriceInfo> getAreaPrices() {
        return areaPrices;
    }

    public void setAreaPrices(List<AreaPriceInfo> areaPrices) {
        this.areaPrices = areaPrices;
    }

    @Override
    public String toString() {
        return "AreaPriceInfoGroup{" +
                "areaPrices=" + Arrays.toString(areaPrices.toArray()) +
                '}';
    }
}
