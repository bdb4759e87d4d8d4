/*
 * Shows the upgrade message, with monthly and yearly prices filled into a text template read from
 * assets. onCreate asks ConfigManager for the price list, stores it in prices and redraws the
 * text. onResume also redraws, so the text can first appear with fallback prices and is refreshed
 * once the list arrives. Each redraw reads and parses the asset again, then switches to the main
 * thread before it touches the view.
 */
package prilaren.com.pack.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

import java.util.List;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.bean.LocalizedCategory;
import prilaren.com.pack.bean.price.PriceInfo;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.ActivityProfessionMsgBinding;
import prilaren.com.pack.utils.AssetHelper;
import prilaren.com.pack.utils.ShareUtils;
import prilaren.com.pack.utils.ThreadUtil;

public class ProfessionMsgActivity extends BaseActivity {

    private ActivityProfessionMsgBinding binding;
    private List<PriceInfo> prices;

    // Reads the localized message template from assets on a background thread.
    public static void loadLocalizedName(ResultCallback<String> callback) {
        // Both the parse and the callback run on the background thread, so callers must switch
        // threads before touching views.
        ThreadUtil.runInBackground(() -> {
            JSONObject json = JSON.parseObject(AssetHelper.readAsset("doc/professionMsg.json"));
            String name = json.getString("name");
            callback.onResult(ShareUtils.getLocalizedName(json.getObject("localizedName", LocalizedCategory.class), name));
        });
    }

    /**
     * Returns the first entry whose type matches, or null when the list has not arrived or nothing
     * matches; calling equals on type means a null entry type cannot throw.
     */
    private PriceInfo findPrice(String type) {
        if (prices != null) {
            for (PriceInfo price : prices) {
                if (type.equals(price.getType())) {
                    return price;
                }
            }
        }
        return null;
    }

    private void updatePriceText() {
        loadLocalizedName(format -> {
            ThreadUtil.runOnMainThread(() -> {
                PriceInfo monthly = findPrice("month");
                PriceInfo yearly = findPrice("year");
                // Fallbacks keep the text complete before prices load: an empty list gives "$4.99"
                // and "$14.99".
                String monthlyPrice = monthly == null ? "$4.99" : monthly.getPrice();
                String yearlyPrice = yearly == null ? "$14.99" : yearly.getPrice();
                // The template takes the monthly price as its first argument and the yearly price
                // as its second.
                binding.tvContent.setText(String.format(format, monthlyPrice, yearlyPrice));
            });
        });
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityProfessionMsgBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ConfigManager.getInstance().loadPriceInfos(list -> {
            prices = list;
            ThreadUtil.runOnMainThread(this::updatePriceText);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updatePriceText();
    }
}
