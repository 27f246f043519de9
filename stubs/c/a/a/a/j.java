/*
 * Stand-in for the Play Billing library, under the names the app was built against. Not the real
 * library (it is not served from Maven Central): it keeps its store in memory and answers unpaid.
 */
package c.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sku details, with the store's JSON in b.
 */
public class j {
    public final JSONObject b;

    public j(String json) throws JSONException {
        b = new JSONObject(json);
    }

    /** Sku. */
    public String a() {
        return b.optString("productId");
    }
}
