package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import prilaren.com.pack.bean.price.AreaPriceInfoGroup;

/**
 * Ties TypeReference to AreaPriceInfoGroup. The owner argument is not kept.
 */
class AreaPriceGroupAdapter extends TypeReference<AreaPriceInfoGroup> {
    AreaPriceGroupAdapter(ConfigManager owner) {
    }
}
