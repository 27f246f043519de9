/*
 * Confirmation callback that writes a debug line under the billing tag, naming the purchase by
 * purchase.a(). On success it also marks a PurchaseWrapper as renewable. On failure it adds the
 * BillingException code or the error message.
 */
package billing;

import android.util.Log;

import com.app.core.async.Task;

import c.a.a.a.h;

public class PurchaseConfirmLogger implements Task.Callback<Boolean> {
    public final h purchase;

    public PurchaseConfirmLogger(BillingController controller, h purchase) {
        this.purchase = purchase;
    }

    @Override
    public void onComplete(Task<Boolean> task) {

        String log;
        if (task.isSuccessful()) {
            // Setting renewable makes the wrapper's g() return true instead of asking its
            // delegate.
            if (purchase instanceof PurchaseWrapper) {
                ((PurchaseWrapper) purchase).renewable = true;
            }
            log = String.format("\u8ba2\u5355 %s \u786e\u8ba4\u5b8c\u6210\u3002", purchase.a());
        } else if (task.isFaulted()) {
            Exception ex = task.error;
            if (ex instanceof BillingException) {
                int code = ((BillingException)ex).code;
                log = String.format("\u8ba2\u5355 %s \u786e\u8ba4\u5931\u8d25\u3002code = %d", purchase.a(), code);
            } else {
                log = String.format("\u8ba2\u5355 %s \u786e\u8ba4\u5931\u8d25\u3002err:%s", purchase.a(), task.error.getMessage());
            }
        } else {
            // A task that neither succeeded nor faulted logs nothing.
            return;
        }

        Log.d("billing", log);
    }
}
