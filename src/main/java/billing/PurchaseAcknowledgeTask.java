/*
 * Acknowledges one purchase through the controller's billing client and reports the outcome on the
 * callback task, which BillingController pairs with a logger. run builds the request from the
 * stored payload and the purchase's token, then tests the client's state in a fixed order. Each
 * branch picks a result that the shared listener turns into TRUE or a BillingException.
 */
package billing;

import android.text.TextUtils;

import com.app.core.async.Task;

import c.a.a.a.a_2;
import c.a.a.a.b_2;
import c.a.a.a.c0;
import c.a.a.a.d;
import c.a.a.a.f0;
import c.a.a.a.g;
import c.a.a.a.h;
import c.a.a.a.u;

/**
 * Sends the acknowledge request for a purchase and completes the callback task
 * with TRUE or with a BillingException.
 */
public class PurchaseAcknowledgeTask implements Runnable {
    public final BillingController controller;
    public final h purchase;
    public final String payload;
    public final Task<Boolean> callback;

    public PurchaseAcknowledgeTask(BillingController controller, h purchase, String payload, Task<Boolean> callback) {
        this.controller = controller;
        this.purchase = purchase;
        this.payload = payload;
        this.callback = callback;
    }

    /**
     * Every branch except the last reports its result to listener at once. In the last branch,
     * listener was passed to client.a and completion is left to that call.
     */
    @Override
    public void run() {
        String purchaseToken = purchase.d();
        // The request carries the payload from the controller and this purchase's token, and it is
        // built before any of the checks below.
        a_2 params = new a_2(null);
        params.a = payload;
        params.b = purchaseToken;

        // One listener serves every path, so the callback task completes the same way whether the
        // result is fixed here or comes from the client.
        b_2 listener = new b_2() {
            @Override
            public void a(g result) {
                // A result code of 0 completes the task with TRUE. Any other code fails it with a
                // BillingException that carries the code and message.
                if (result.a == 0) {
                    callback.setResult(Boolean.TRUE);
                } else {
                    callback.setError(new BillingException(result.a, result.b));
                }
            }
        };

        d client = controller.billingClient;
        g result;
        // The first matching branch decides; the last two are reached only when client.a() is true
        // and the request value is not empty.
        if (!client.a()) {
            result = u.o;
        } else if (TextUtils.isEmpty(params.a())) {
            c.a.a.b.a_2.b("BillingClient", "Please provide a valid purchase token.");
            result = u.j;
        } else if (!client.n) {
            result = u.b;
        } else if (client.a(new c0(client, params, listener), 30000L,
                new f0(listener)) == null) {
            result = client.b();
        } else {
            return;
        }
        listener.a(result);
    }
}
