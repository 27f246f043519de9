/*
 * Lazily created singleton that starts purchases through BillingController, keeps a subscription
 * status in default shared preferences and reports completed purchases as Branch events. Its
 * constructor looks up the advertising id on a background thread and completes
 * advertisingIdResult. purchase waits for that task before sending the id and the ad channel with
 * the request. Successful purchases flow into processPurchases, which logs the first purchase and
 * rewrites the status that isSubscribed reads.
 */
package billing;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.app.core.async.Task;
import com.app.core.async.ThreadRunner;

import c.a.a.a.h;
import c.a.a.a.j;

import com.prinerex.mysterious.app.MySteriousApplication;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;
import io.branch.referral.util.CurrencyType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BillingManager {
    private final static String RSA_PUBLIC_KEY = "YOUR_PLAY_BILLING_PUBLIC_KEY";

    /**
     * Maps the ASCII codes of hex digits to their values.
     */
    public static final int[] HEX_VALUES = new int[256];
    /**
     * Upper-case digits in value order. The static block uses their positions to fill HEX_VALUES.
     */
    public static final String[] HEX_DIGITS = {"0", "1", "2", "3",
            "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
    /**
     * The constructor's background lookup fills this, and it stays empty if the lookup fails.
     */
    public static String advertisingId;

    static {
        Pattern.compile("[^ \u3000\\x01-\\x1f\\x7f\\u205f-\\u206f\\u2028-\\u202f\\u2000-\\u200f]+");
        // Every other character maps to 0, so a non-hex character decodes as zero instead of
        // failing.
        Arrays.fill(HEX_VALUES, 0);
        int size = HEX_DIGITS.length;
        for (int i = 0; i < size; ++i) {
            String hexDigit = HEX_DIGITS[i];
            // Example: i = 10 gives both HEX_VALUES['A'] and HEX_VALUES['a'] the value 10.
            HEX_VALUES[hexDigit.charAt(0)] = (byte) i;
            // Accept lowercase digits too
            HEX_VALUES[hexDigit.toLowerCase().charAt(0)] = (byte) i;
        }
    }

    /**
     * Double-checked creation under the class lock. BillingController.init runs once, with the
     * first instance. A failure there is printed and swallowed, and the instance is returned
     * anyway.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                    try {
                        BillingController.init(MySteriousApplication.instance, RSA_PUBLIC_KEY);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    public static BillingManager instance;

    /**
     * Completes once the advertising id lookup has finished.
     */
    public Task<String> advertisingIdResult = new Task<>();

    /**
     * Only the first purchase in the list is looked up and logged. An empty list returns before
     * the stored status is touched.
     */
    public final void processPurchases(List<h> purchases) {
        if (purchases.size() == 0) {
            return;
        }

        final h purchase = purchases.get(0);
        BillingController.instance.querySkuDetails(purchase.f())
                .addSuccessCallback(new Task.Callback<j>() {
                    @Override
                    public void onComplete(Task<j> task) {
                        logPurchaseEvent(purchase, task.result);
                    }
                });
        // A stored status of 7 becomes 2, which isSubscribed treats as subscribed. Every other
        // value, the default 0 included, becomes 1.
        int status = getSubscriptionStatus();
        if (status == 7) {
            status = 2;
        } else {
            status = 1;
        }
        saveSubscriptionStatus(status);
    }

    public boolean isSubscribed() {
        int status = getSubscriptionStatus();
        return 2 == status;
    }

    /**
     * True when any list in BillingController's purchaseMap is non-empty, whatever its key.
     */
    public boolean hasActivePurchases() {
        boolean hasSubscription = false;
        for (Map.Entry<String, List<h>> e : BillingController.instance.purchaseMap.entrySet()) {
            if (!e.getValue().isEmpty()) {
                hasSubscription = true;
                break;
            }
        }
        return hasSubscription;
    }

    public final int getSubscriptionStatus() {
        // Returns 0 when no status has been saved yet.
        return PreferenceManager.getDefaultSharedPreferences(MySteriousApplication.instance)
                .getInt("subscription-status", 0);
    }

    public BillingManager() {
        ThreadRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {


                // Reset first, so a failed lookup leaves an empty id, which getEncodedAaid turns
                // into null.
                advertisingId = "";
                try {
                    Task<String> result = advertisingIdResult;
                    // Arms a five-second timeout on the task, but only if no timeout was set yet.
                    if (result.timeoutMillis == 0L) {
                        result.timeoutMillis = 5000L;
                        result.startTimeout();
                    }
                    advertisingId = AdvertisingIdClient
                            .getAdvertisingIdInfo(MySteriousApplication.instance)
                            .getId();
                    advertisingIdResult.setResult(advertisingId);
                } catch (Exception ex) {
                    // The task completes with a null error. The waiting callback in purchase does
                    // not check the outcome and proceeds without an id.
                    advertisingIdResult.setError((Exception) null);
                }
            }
        });
    }

    public final void saveSubscriptionStatus(int status) {
        PreferenceManager.getDefaultSharedPreferences(MySteriousApplication.instance)
                .edit().putInt("subscription-status", status).apply();
    }

    /**
     * While the advertising id lookup is unfinished, returns a new task that copies the
     * controller's result once the lookup completes. Otherwise it returns the controller's task
     * directly. In both paths processPurchases runs on success.
     */
    public Task<List<h>> purchase(final Activity activity, final String sku) {
        if (!advertisingIdResult.completed) {
            final Task<List<h>> task = new Task<>();
            advertisingIdResult.addCallback(new Task.Callback<String>() {
                @Override
                public void onComplete(Task<String> task2) {
                    // The aaid and user info are built here, after the lookup, so they carry
                    // whatever id it produced.
                    BillingController.instance
                            .purchase(activity, sku, buildUserInfoJson(), getEncodedAaid(), getEncodedAdChannel())
                            .addCallback(new Task.Callback<List<h>>() {
                                @Override
                                public void onComplete(Task<List<h>> task2) {
                                    // Success is checked first, then cancellation, and anything
                                    // else is copied across as an error.
                                    if (task2.isSuccessful()) {
                                        task.setResult(task2.result);
                                        processPurchases(task2.result);
                                    } else if (task2.cancelled) {
                                        task.cancel();
                                    } else {
                                        task.setError(task2.error);
                                    }
                                }
                            });
                }
            });
            return task;
        }
        Task<List<h>> task2 = BillingController.instance
                .purchase(activity, sku, buildUserInfoJson(), getEncodedAaid(), getEncodedAdChannel());
        task2.addCallback(new Task.Callback<List<h>>() {
            @Override
            public void onComplete(Task<List<h>> task2) {

                if (task2.isSuccessful()) {
                    processPurchases(task2.result);
                }
            }
        });
        return task2;
    }

    /**
     * With no stored channel and a failed lookup this gives {"adChannel":"NULL","aaid":""}. If
     * building the JSON throws, it returns "{}".
     */
    public final String buildUserInfoJson() {
        String adChannel = PreferenceManager.getDefaultSharedPreferences(MySteriousApplication.instance).getString(
                "adChannel", "NULL");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("adChannel", adChannel);
            jsonObj.put("aaid", advertisingId);
            return jsonObj.toString();
        } catch (Exception e) {
        }
        return "{}";
    }

    public final String getEncodedAdChannel() {
        String adChannel = PreferenceManager.getDefaultSharedPreferences(MySteriousApplication.instance).getString(
                "adChannel", "NULL");
        // Encodes the default-charset bytes as Base64 with no padding or line breaks, then adds
        // the C: prefix. The default gives "C:TlVMTA".
        String encoded = Base64.encodeToString(adChannel.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
        return "C:" + encoded;
    }

    public final String getEncodedAaid() {
        if (TextUtils.isEmpty(advertisingId)) {
            return null;
        }
        // Dashes are stripped so the id is pure hex. A 36-character UUID becomes 32 digits, then
        // 16 bytes, then 22 Base64 characters without padding.
        String adid = advertisingId.replace("-", "");
        byte[] rawData = null;
        String hex = adid;
        if (hex == null) {
            hex = "";
        }
        int len = hex.length();
        if (len == 0) {
            rawData = new byte[0];
        } else {
            // An odd count gets a trailing 0 so every pair is complete, so "abc" is read as
            // "abc0".
            if (len % 2 != 0) {
                hex = hex + "0";
                len++;
            }
            rawData = new byte[len / 2];
            for (int index = 0; index < len; index += 2) {
                char high = hex.charAt(index);
                char low = hex.charAt(index + 1);
                // Each pair forms one byte. For example, "a5" gives (10 << 4) | 5 = 165, which is
                // stored as the byte -91.
                byte v = (byte) ((HEX_VALUES[high] << 4) | HEX_VALUES[low]);
                rawData[index >> 1] = v;
            }
        }
        String encoded = Base64.encodeToString(rawData, Base64.NO_PADDING | Base64.NO_WRAP);

        encoded = "A:" + encoded;
        return encoded;
    }

    public void logPurchaseEvent(h purchase, j detail) {

        // A missing currency code falls back to USD, and the code is upper-cased before
        // CurrencyType.getValue.
        String currencyCode = detail.b.optString("price_currency_code");
        if (TextUtils.isEmpty(currencyCode)) {
            currencyCode = "USD";
        }
        currencyCode = currencyCode.toUpperCase();

        BranchEvent event = new BranchEvent(BRANCH_STANDARD_EVENT.START_TRIAL)
                .setTransactionID(purchase.a())
                .setCurrency(CurrencyType.getValue(currencyCode));

        // Micros are divided by one million, so 4990000 becomes 4.99.
        event.setRevenue(detail.b.optLong("price_amount_micros") / (double) 1000000)
                .setDescription(detail.a())
                .logEvent(MySteriousApplication.instance);

        // After the START_TRIAL event, a second, bare PURCHASE event is logged with no transaction
        // or revenue data.
        BranchEvent event2 = new BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE);
        event2.logEvent(MySteriousApplication.instance);
    }
}
