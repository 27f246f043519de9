/*
 * Drives the billing layer under Robolectric by filling the static maps and lists on d
 * (ownedPurchases, nextPurchases, skuDetails, acknowledgedTokens) before calling BillingManager or
 * BillingController. Each test starts from TestSupport.reset(), and tearDown hands cleanup back to
 * TestSupport. Every purchase comes from the purchase helper with the same fixed second string,
 * and the tests expect that string never to verify, so each returned or owned purchase ends
 * refused. Status, encodings and acknowledgement are then read back from the manager, the
 * controller and d.
 */
package billing;

import android.preference.PreferenceManager;

import com.app.core.async.Task;
import com.prinerex.mysterious.PaymentActivity;
import com.prinerex.mysterious.R;
import com.prinerex.mysterious.TestSupport;

import c.a.a.a.d;
import c.a.a.a.g;
import c.a.a.a.h;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    BillingManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        manager = BillingManager.getInstance();
        // Launches read the advertising id, so setUp waits for the lookup to complete first; the
        // first test then relies on that lookup having failed, which gives a null account id.
        TestSupport.await(() -> manager.advertisingIdResult.completed);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Order id and product id are the same for every purchase and only the token varies, so tests
     * tell purchases apart by token alone.
     */
    static h purchase(String token) throws Exception {
        return new h("{\"orderId\":\"GPA.1\",\"productId\":\"com.hellofont.year\",\"purchaseToken\":\"" + token + "\"}", "c2lnbmF0dXJl");
    }

    @Test
    public void theTrialButtonLaunchesThePurchaseWithTheEncodedIdsAndTheUserCancels() {
        PaymentActivity payment = Robolectric.setupActivity(PaymentActivity.class);
        payment.findViewById(R.id.linearLayout).performClick();
        TestSupport.idle();
        d client = BillingController.instance.billingClient;
        assertEquals("com.hellofont.year", client.launchedSku);
        assertNull("the advertising id lookup failed", client.launchedAccountId);
        // The profile id is the encoded ad channel; with no adChannel preference stored it matches
        // getEncodedAdChannel()'s default, which the last test also checks.
        assertEquals("C:TlVMTA", client.launchedProfileId);
        assertTrue(payment.isFinishing());

        // A second purchase on the now finishing activity ends cancelled, and nothing becomes
        // active.
        Task<List<h>> task = manager.purchase(payment, "com.hellofont.year");
        TestSupport.idle();
        assertTrue(task.cancelled);
        assertFalse(manager.hasActivePurchases());
    }

    @Test
    public void setUpRunsWaitingRequestsExceptOnCode3AndLoadsOwnedPurchases() throws Exception {
        // Traced per code: with 0 and 6 the queued query runs and ends faulted; with 3 it stays
        // queued. Only 0 also reads owned subscriptions into purchaseMap.
        for (int code : new int[]{0, 3, 6}) {
            // Refilled every round, so each new controller starts from the same single owned
            // purchase.
            d.ownedPurchases.put("subs", new ArrayList<>(List.of(purchase("owned"))));
            BillingController controller = new BillingController(RuntimeEnvironment.getApplication(), "key");
            Task<?> waiting = controller.querySkuDetails("com.hellofont.year");
            assertEquals(1, controller.pendingRequests.size());
            // connected is false only in the code-3 round.
            controller.billingClient.connected = code != 3;
            new BillingSetupListener(controller).a(new g(code, ""));
            assertFalse(controller.setupInProgress);
            assertEquals(code == 3 ? 1 : 0, controller.pendingRequests.size());
            assertEquals(code != 3, waiting.isFaulted());
            assertEquals("owned purchases are read on success only", code == 0, controller.purchaseMap.containsKey("subs"));
            if (code == 0) {
                assertTrue("and refused: the signature does not verify", controller.purchaseMap.get("subs").isEmpty());
            }
        }
    }

    @Test
    public void aReturnedPurchaseIsRefusedWhenItsSignatureDoesNotVerify() throws Exception {
        // The next launch returns one purchase; even with no activity the task succeeds, but the
        // failed verification drops the purchase, so the list is empty and no token is
        // acknowledged.
        d.nextPurchases.add(purchase("bought"));
        Task<List<h>> task = manager.purchase(null, "com.hellofont.year");
        TestSupport.idle();
        assertTrue(task.isSuccessful());
        assertTrue(task.result.isEmpty());
        assertFalse(manager.hasActivePurchases());
        assertTrue(d.acknowledgedTokens.isEmpty());

        // This purchase is left open and then answered through onPurchasesUpdated with code 6 and
        // a null list, so the pending task fails with a BillingException carrying 6.
        Task<List<h>> failed = BillingController.instance.purchase(null, "com.hellofont.year", "{}", null, null);
        BillingController.instance.onPurchasesUpdated(new g(6, "Error"), null);
        assertEquals(6, ((BillingException) failed.error).code);
    }

    @Test
    public void acknowledgingReportsNotReadyEmptyTokenUnsupportedTimeoutAndSuccess() throws Exception {
        BillingController controller = BillingController.instance;
        d client = controller.billingClient;
        List<Object> results = new ArrayList<>();
        // Four rounds traced: round 0 disconnects the client and expects -1; round 1 passes an
        // empty token and expects 5; round 2 turns n off and expects -2; round 3 first gives the
        // client's executor a 200 ms job and expects -3. Advancing 30000 ms each round lets any
        // delayed failure land before the code is read.
        String[] tokens = {"t", "", "t", "t"};
        for (int i = 0; i < tokens.length; i++) {
            client.connected = i != 0;
            client.n = i != 2;
            if (i == 3) {
                client.executor.submit(() -> {
                    Thread.sleep(200);
                    return null;
                });
            }
            Task<Boolean> task = new Task<>();
            new PurchaseAcknowledgeTask(controller, purchase(tokens[i]), "{}", task).run();
            TestSupport.advance(30000);
            results.add(((BillingException) task.error).code);
        }
        assertEquals(List.of(-1, 5, -2, -3), results);

        // Success needs the token listed as owned; the logger is added before run so it sees the
        // completion, and await polls instead of assuming run() completed the task.
        d.ownedPurchases.put("subs", new ArrayList<>(List.of(purchase("t"))));
        PurchaseWrapper wrapper = new PurchaseWrapper(purchase("t"), null);
        Task<Boolean> confirmed = new Task<>();
        confirmed.addCallback(new PurchaseConfirmLogger(controller, wrapper));
        new PurchaseAcknowledgeTask(controller, wrapper, "{}", confirmed).run();
        TestSupport.await(() -> confirmed.completed);
        assertTrue(confirmed.result);
        assertTrue(wrapper.g());
        assertTrue(d.acknowledgedTokens.contains("t"));
    }

    @Test
    public void encodingsAndTheSubscriptionStatusFollowTheirRules() throws Exception {
        // Static, so it is cleared at the end to keep it out of later tests.
        BillingManager.advertisingId = "38400000-8cf0-11bd-b23e-10b96e40000d";
        // The 16 bytes 38 40 00 00 8c f0 11 bd b2 3e 10 b9 6e 40 00 0d in Base64 without padding.
        assertEquals("A:OEAAAIzwEb2yPhC5bkAADQ", manager.getEncodedAaid());
        assertEquals("C:TlVMTA", manager.getEncodedAdChannel());
        // The channel is read from default shared preferences on every call, so storing "ads"
        // changes the encoding to C:YWRz, and the user info JSON carries both the raw channel and
        // the raw advertising id.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("adChannel", "ads").commit();
        assertEquals("C:YWRz", manager.getEncodedAdChannel());
        JSONObject info = new JSONObject(manager.buildUserInfoJson());
        assertEquals("ads", info.getString("adChannel"));
        assertEquals(BillingManager.advertisingId, info.getString("aaid"));

        // Pairs are the saved status and the expected status after processing one purchase: 7
        // gives 2, while 2 and 0 both give 1.
        for (int[] status : new int[][]{{7, 2}, {2, 1}, {0, 1}}) {
            manager.saveSubscriptionStatus(status[0]);
            manager.processPurchases(List.of(purchase("t")));
            assertEquals(status[1], manager.getSubscriptionStatus());
        }
        BillingManager.advertisingId = "";
    }
}
