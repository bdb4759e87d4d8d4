/*
 * Keeps identity and credits for the user, backed by the "UserData" cache. The device token is a
 * random UUID with its hyphens removed; it is generated once, persisted, and cached in a field.
 * The user token is read lazily from the same store. The inner Credits class keeps the balance in
 * an AtomicInteger, persists it under "creditsCount", and routes every spend through
 * tryConsumeCredits. That method reports a result code to the callback and then, unless told to
 * only check, deducts the credits and runs the action.
 */
package prilaren.com.pack.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import prilaren.com.pack.callback.Action;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.bean.CreditsConfig;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.utils.mmkv.MmkvManager;
import prilaren.com.pack.utils.mmkv.MmkvPrefs;

public class UserManager{

    private MmkvPrefs prefs;
    private String token;
    private String userToken;
    /**
     * Created lazily on first getCreditsManager call, which reads the persisted balance at that
     * point.
     */
    private Credits credits;

    private static UserManager instance;

    private UserManager(){
        prefs = MmkvManager.getInstance().getCache("UserData");
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public Credits getCreditsManager(){
        if (credits == null) {
            credits = new Credits();
        }

        return credits;
    }

    public String getDeviceToken() {
        if (token == null) {
            // The cached field is checked first, then the store; a new token is generated only
            // when neither has one.
            token = prefs.getString("deviceToken", null);
            if (token == null) {
                generateDeviceToken();
            }
        }

        return token;
    }

    public String getToken(){
        if (userToken == null) {
            // A stored null is not cached, so every call re-reads the store until a token has been
            // saved.
            userToken = prefs.getString("token", null);
        }
        return userToken;
    }

    public void generateDeviceToken(){
        token = UUID.randomUUID().toString().replaceAll("-", "");
        prefs.putString("deviceToken", token);
    }

    public class Credits{
        private volatile boolean processing;
        private AtomicInteger creditsCount;

        public Credits(){
            // The persisted balance is read only here; later changes go to the AtomicInteger and
            // are written back by saveCredits.
            creditsCount = new AtomicInteger(prefs.getInt("creditsCount", 0));
        }

        public int addCredits(int value){
            // A negative value subtracts, and nothing here stops the balance from going below
            // zero.
            creditsCount.addAndGet(value);
            saveCredits();
            return getCredits();
        }

        public void consumeCredits(int count, ResultCallback<Integer> callback, Action action){
            tryConsumeCredits(count, false, callback, action);
        }

        public void checkCreditsAccountState(int count, boolean effectIfFail, ResultCallback<Integer> callback){
            tryConsumeCredits(count, effectIfFail, callback, null);
        }

        //callback(0 success, 2 not enough credits, 3 no credits at all)
        public void tryConsumeCredits(int count, boolean effectIfFail, ResultCallback<Integer> callback, Action action) {
            //防止重复调用
            if (processing) {
                // Any call made while another is still running returns at once, without invoking
                // the callback or the action.
                return;
            }
            processing = true;

            // Example: a balance of 0 with a count of 5 reports 3, and a balance of 2 with a count
            // of 5 reports 2. A count of 0 or less always passes this check.
            if (getCredits() < count) {
                if (callback != null) {
                    callback.onResult(getCredits() == 0 ? 3 : 2);
                }
                processing = false;
                return;
            }
            if (callback != null) {
                // The success code is delivered before the deduction, so a callback that reads
                // getCredits still sees the old balance.
                callback.onResult(0);
            }
            //必要的时候可以不进行实际的扣费操作
            if (!effectIfFail) {
                // This branch runs only when effectIfFail is false; when it is true the call only
                // checks the balance, and the action is not run.
                addCredits(-count);
                saveCredits();
                if(action != null){
                    action.execute();
                }
            }
            // If the callback or action throws, this reset is skipped and processing stays true,
            // so later calls return early.
            processing = false;
        }

        public void consumeCreditsForItem(String itemKey, ResultCallback<Integer> callback, Action action){
            consumeItemCredits(itemKey, false, callback, action);
        }

        public void consumeCreditsForItemQuietly(String itemKey, boolean effectIfFail, ResultCallback<Integer> callback){
            consumeItemCredits(itemKey, effectIfFail, callback, null);
        }

        public void consumeItemCredits(String itemKey, boolean effectIfFail, ResultCallback<Integer> callback, Action action){
            List<String> items = new ArrayList<>();
            items.add(itemKey);
            consumeCreditsForItems(items, effectIfFail, callback, action);
        }

        public void consumeCreditsForItems(List<String> items, boolean effectIfFail, ResultCallback<Integer> callback, Action action){
            // Prices the whole list through CreditsConfig and spends the total in one
            // tryConsumeCredits call.
            CreditsConfig.getTotalPrice(items, (totalPrice) -> {
                tryConsumeCredits(totalPrice, effectIfFail, callback, action);
            });
        }

        public int getCredits(){
            return creditsCount.intValue();
        }

        public String getCreditsText(){
            return formatCredits(true);
        }

        public String formatCredits(boolean needPlus){
            if (BillingManager.hasAnyVip()) {
                // Any VIP access shows the infinity sign in place of the balance.
                return "\u221e";
            }
            // Example: with 1000 credits this returns "999+" when needPlus is true and "1000" when
            // it is false.
            if (creditsCount.get() > 999 && needPlus) {
                return "999+";
            }
            return String.valueOf(creditsCount);
        }

        public void saveCredits(){
            prefs.putInt("creditsCount", creditsCount.intValue());
        }
    }
}
