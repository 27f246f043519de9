/*
 * Setup callback that clears the controller's in-progress flag and acts on the response code it
 * receives.
 */
package billing;

import c.a.a.a.e;
import c.a.a.a.g;

public class BillingSetupListener implements e {
    public final BillingController controller;

    public BillingSetupListener(BillingController controller) {
        this.controller = controller;
    }

    @Override
    public void a(g result) {
        controller.setupInProgress = false;
        int respCode = result.a;
        // Code 0 reports success and then falls through. Code 3 reports failure. Every code other
        // than 3, including 0, runs processPendingRequests.
        if (respCode == 0) {
            controller.onSetupResult(null, true);
        }

        if (3 == respCode) {
            controller.onSetupResult(null, false);
        } else {
            controller.processPendingRequests();
        }
    }
}
