package billing;

import c.a.a.a.e;
import c.a.a.a.g;

public class BillingSetupListener implements e {
    public final BillingController tracker;

    public BillingSetupListener(BillingController tracker) {
        this.tracker = tracker;
    }

    /**
     * A code of 0 reports success and still falls through to processPendingRequests. Only code 3
     * reports failure without processing pending requests.
     */
    @Override
    public void a(g result) {
        tracker.setupInProgress = false;
        int respCode = result.a;
        if (respCode == 0) {
            tracker.onSetupResult(null, true);
        }

        if (3 == respCode) {
            tracker.onSetupResult(null, false);
        } else {
            tracker.processPendingRequests();
        }
    }
}
