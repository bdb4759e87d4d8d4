package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import prilaren.com.pack.bean.price.AreaPriceInfoGroup;

/**
 * Ties b_2 to AreaPriceInfoGroup. The owner argument is not kept.
 */
class AreaPriceGroupAdapter extends b_2<AreaPriceInfoGroup> {
    AreaPriceGroupAdapter(ConfigManager owner) {
    }
}
