package prilaren.com.pack.bean;

import java.util.List;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.data.ConfigManager;

/**
 * Credits prices from config/credits_config.json: the shown prices of the 10, 25 and 50 credit
 * packs, and what unlocking each kind of item costs ("logo", "singleMockup", "multiMockup").
 */
public class CreditsConfig {
    public String lowPrice;
    public String midPrice;
    public String highPrice;
    public List<CreditsData> data;

    /**
     * The cost entry for one kind of item, or null when the config has none for it.
     */
    public CreditsData getDataByType(String type) {
        if (data != null) {
            for (CreditsData item : data) {
                if (item.type.equals(type)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Sums the cost of the given items, e.g. ["singleMockup", "logo"] gives 4 + 3. Without a
     * config, or for an item it does not price, the callback is not called: a total of 0 would
     * unlock for free.
     */
    public static void getTotalPrice(List<String> items, ResultCallback<Integer> callback) {
        ConfigManager.getInstance().loadCreditsConfig(config -> {
            if (config == null) {
                return;
            }
            int total = 0;
            for (String item : items) {
                CreditsData entry = config.getDataByType(item);
                if (entry == null) {
                    return;
                }
                total += entry.price;
            }
            callback.onResult(total);
        });
    }

    public static class CreditsData {
        public String type;
        public int price;
    }
}
