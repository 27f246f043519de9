/*
 * Stand-in for the Play Billing library, under the names the app was built against. Not the real
 * library (it is not served from Maven Central): it keeps its store in memory and answers unpaid.
 */
package c.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The billing client. Its store is empty: no sku details, no owned purchases, and a launched
 * purchase ends as cancelled by the user. Only a test's own call puts sku details, owned purchases
 * or the purchases a launched flow returns into these static collections.
 */
public class d {
    public static final Map<String, j> skuDetails = new HashMap<>();
    public static final Map<String, List<h>> ownedPurchases = new HashMap<>();
    public static final List<h> nextPurchases = new ArrayList<>();
    public static final Set<String> acknowledgedTokens = new HashSet<>();

    public interface PurchasesListener {
        void onPurchasesUpdated(g result, List<h> purchases);
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final PurchasesListener listener;
    /**
     * Whether this client can acknowledge purchases.
     */
    public boolean n = true;
    public boolean connected;
    public String launchedSku;
    public String launchedAccountId;
    public String launchedProfileId;

    public d(Context context, PurchasesListener listener) {
        this.listener = listener;
    }

    public void startConnection(final e setupListener) {
        // This stub always connects on the next main-looper turn and reports one fixed result,
        // whereas the Play Billing library binds to the Play Store service and can finish setup
        // with an error or later disconnect.
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                setupListener.a(u.a);
            }
        });
    }

    /** Ready. */
    public boolean a() {
        return connected;
    }

    /** The result of a call that could not be started. */
    public g b() {
        return connected ? u.l : u.o;
    }

    /**
     * Runs call on the executor; if it has not finished after timeoutMillis it is cancelled and
     * onTimeout runs on the main thread.
     */
    public Future<?> a(Callable<?> call, long timeoutMillis, final Runnable onTimeout) {
        final Future<?> future = executor.submit(call);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone()) {
                    future.cancel(true);
                    onTimeout.run();
                }
            }
        }, timeoutMillis);
        return future;
    }

    public List<h> queryPurchases(String skuType) {
        synchronized (ownedPurchases) {
            List<h> owned = ownedPurchases.get(skuType);
            return connected && owned != null ? new ArrayList<>(owned) : new ArrayList<h>();
        }
    }

    public j querySkuDetails(String sku) {
        return connected ? skuDetails.get(sku) : null;
    }

    /**
     * Starts the purchase screen; its outcome reaches the listener on the main thread.
     */
    public g launchBillingFlow(Activity activity, String sku, final String skuType, String accountId, String profileId) {
        // No purchase screen appears here: the outcome comes from nextPurchases on the next
        // main-looper turn, while the Play Billing library opens the Play Store's purchase screen
        // and the user's choice decides it.
        if (!connected) {
            return u.o;
        }
        launchedSku = sku;
        launchedAccountId = accountId;
        launchedProfileId = profileId;
        final List<h> purchases = new ArrayList<>(nextPurchases);
        nextPurchases.clear();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchases.isEmpty()) {
                    listener.onPurchasesUpdated(u.c, null);
                    return;
                }
                synchronized (ownedPurchases) {
                    if (!ownedPurchases.containsKey(skuType)) {
                        ownedPurchases.put(skuType, new ArrayList<h>());
                    }
                    ownedPurchases.get(skuType).addAll(purchases);
                }
                listener.onPurchasesUpdated(u.a, purchases);
            }
        });
        return u.a;
    }

    public g acknowledge(String purchaseToken) {
        synchronized (ownedPurchases) {
            for (List<h> owned : ownedPurchases.values()) {
                for (h purchase : owned) {
                    if (purchaseToken.equals(purchase.d())) {
                        acknowledgedTokens.add(purchaseToken);
                        return u.a;
                    }
                }
            }
        }
        return u.q;
    }
}
