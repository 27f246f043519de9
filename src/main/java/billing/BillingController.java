/*
 * Wraps the billing client and keeps the purchases it accepts. The constructor starts connecting
 * with setupInProgress true, so querySkuDetails and purchase queue their work in pendingRequests
 * until processPendingRequests drains it, and later requests run at once. onSetupResult fills
 * purchaseMap for both sku types. onPurchasesUpdated settles the single pending purchase task,
 * adds the purchases that verify to the subscription list and acknowledges each one with the
 * stored payload. Every purchase passes through accept, which keeps only those whose signature
 * checks against publicKey.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.app.core.async.Task;

import c.a.a.a.d;
import c.a.a.a.g;
import c.a.a.a.h;
import c.a.a.a.j;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Talks to the billing client: set-up, owned purchases, sku details and the purchase flow. Only
 * purchases whose signature verifies against the public key are accepted.
 */
public class BillingController implements d.PurchasesListener {
    public static final String SKU_TYPE_SUBS = "subs";
    public static final String SKU_TYPE_INAPP = "inapp";

    /**
     * AppUtils reaches billing through this field, so init must run before any trial text is
     * bound.
     */
    public static BillingController instance;

    public final String publicKey;
    public d billingClient;
    /**
     * True while the client connects; requests made meanwhile wait in pendingRequests.
     */
    public boolean setupInProgress;
    /**
     * processPendingRequests drains this queue first in, first out.
     */
    public final LinkedList<Runnable> pendingRequests = new LinkedList<>();
    /**
     * Accepted purchases by sku type.
     */
    public final Map<String, List<h>> purchaseMap = new HashMap<>();

    /**
     * These hold the one purchase in flight and its payload; a later purchase call overwrites
     * both.
     */
    private Task<List<h>> purchaseTask;
    private String purchasePayload;

    public BillingController(Context context, String publicKey) {
        this.publicKey = publicKey;
        billingClient = new d(context, this);
        setupInProgress = true;
        billingClient.startConnection(new BillingSetupListener(this));
    }

    public static void init(Context context, String publicKey) {
        instance = new BillingController(context, publicKey);
    }

    /**
     * A successful set-up loads the owned purchases that verify.
     */
    public void onSetupResult(g result, boolean ok) {
        if (!ok) {
            Log.w("billing", "Billing set-up failed");
            return;
        }
        // Each type's list is replaced rather than merged, so a repeated set-up drops earlier
        // entries, while a failed set-up leaves purchaseMap as it was.
        for (String type : new String[]{SKU_TYPE_SUBS, SKU_TYPE_INAPP}) {
            purchaseMap.put(type, accept(billingClient.queryPurchases(type)));
        }
    }

    public void processPendingRequests() {
        Runnable request;
        // poll returns null once the queue is empty, which ends the loop; a request that queues
        // more work while it runs is picked up in the same pass.
        while ((request = pendingRequests.poll()) != null) {
            request.run();
        }
    }

    private void request(Runnable request) {
        // Whether work waits depends only on setupInProgress, which the constructor sets to true.
        if (setupInProgress) {
            pendingRequests.add(request);
        } else {
            request.run();
        }
    }

    public Task<j> querySkuDetails(final String sku) {
        final Task<j> task = new Task<>();
        request(new Runnable() {
            @Override
            public void run() {
                j details = billingClient.querySkuDetails(sku);
                // A null answer becomes a failed task rather than a null result, so a successful
                // task always carries details.
                if (details != null) {
                    task.setResult(details);
                } else {
                    task.setError(new BillingException(4, "No sku details for " + sku));
                }
            }
        });
        return task;
    }

    /**
     * Launches the purchase flow with the encoded aaid and channel as the obfuscated account and
     * profile ids; userInfoJson is the payload of the acknowledgement. A user cancel cancels the
     * task, other failures fail it with a BillingException.
     */
    public Task<List<h>> purchase(final Activity activity, final String sku, final String userInfoJson,
                                  final String encodedAaid, final String encodedAdChannel) {
        final Task<List<h>> task = new Task<>();
        request(new Runnable() {
            @Override
            public void run() {
                // The task and payload are stored before launching so that onPurchasesUpdated, the
                // listener callback, can find them.
                purchaseTask = task;
                purchasePayload = userInfoJson;
                g result = billingClient.launchBillingFlow(activity, sku, SKU_TYPE_SUBS, encodedAaid, encodedAdChannel);
                // A non-zero launch code is reported here with no purchases and goes through the
                // same cancel or error branches as a later update.
                if (result.a != 0) {
                    onPurchasesUpdated(result, null);
                }
            }
        });
        return task;
    }

    @Override
    public void onPurchasesUpdated(g result, List<h> purchases) {
        // The task is taken and cleared first, so an update that arrives with no purchase pending
        // is ignored.
        Task<List<h>> task = purchaseTask;
        purchaseTask = null;
        if (task == null) {
            return;
        }
        // Code 0 accepts the purchases and code 1 cancels the task. Any other code fails it and
        // passes the code on: a code of 5 ends in setError with a BillingException carrying 5 and
        // the message.
        if (result.a == 0) {
            List<h> accepted = accept(purchases);
            // Purchases from this flow always go under subs, the type launchBillingFlow was called
            // with, and the list is created if set-up never filled it.
            if (!purchaseMap.containsKey(SKU_TYPE_SUBS)) {
                purchaseMap.put(SKU_TYPE_SUBS, new ArrayList<h>());
            }
            purchaseMap.get(SKU_TYPE_SUBS).addAll(accepted);
            for (h purchase : accepted) {
                Task<Boolean> confirm = new Task<>();
                confirm.addCallback(new PurchaseConfirmLogger(this, purchase));
                // Each accepted purchase gets its own acknowledgement, started at once on this
                // thread. Its outcome goes only to the logger, so the purchase task's success does
                // not depend on it.
                new PurchaseAcknowledgeTask(this, purchase, purchasePayload, confirm).run();
            }
            task.setResult(accepted);
        } else if (result.a == 1) {
            task.cancel();
        } else {
            task.setError(new BillingException(result.a, result.b));
        }
    }

    /**
     * The purchases whose signature verifies, each in a PurchaseWrapper.
     */
    public List<h> accept(List<h> purchases) {
        List<h> accepted = new ArrayList<>();
        // A null list gives an empty list.
        if (purchases == null) {
            return accepted;
        }
        for (h purchase : purchases) {
            // A purchase that fails verification, or whose wrapping throws, is logged and skipped,
            // so one bad entry never drops the others.
            if (!verify(purchase.b(), purchase.e())) {
                Log.w("billing", "Purchase refused: signature does not verify. " + purchase);
                continue;
            }
            try {
                accepted.add(new PurchaseWrapper(purchase, null));
            } catch (Exception e) {
                Log.w("billing", "Purchase refused: " + e);
            }
        }
        return accepted;
    }

    /**
     * True only when signature is the RSA (SHA1withRSA) signature of json under publicKey.
     */
    public boolean verify(String json, String signature) {
        try {
            // The key is decoded and parsed on every call. A malformed key, bad Base64 or a
            // missing algorithm throws and is caught, so any failure counts as not verified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(json.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
