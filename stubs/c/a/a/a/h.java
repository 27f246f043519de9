/*
 * Stand-in for the Play Billing library, under the names the app was built against. Not the real
 * library (it is not served from Maven Central): it keeps its store in memory and answers unpaid.
 */
package c.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the store's JSON and signed by the store.
 */
public class h {
    public final String json;
    public final String signature;
    public final JSONObject data;

    public h(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.data = new JSONObject(json);
    }

    /** Order id. */
    public String a() {
        return data.optString("orderId");
    }

    /** The JSON the signature covers. */
    public String b() {
        return json;
    }

    /** Purchase state. */
    public int c() {
        return data.optInt("purchaseState");
    }

    /** Purchase token. */
    public String d() {
        return data.optString("purchaseToken", data.optString("token"));
    }

    /** Signature of b(). */
    public String e() {
        return signature;
    }

    /** Sku. */
    public String f() {
        return data.optString("productId");
    }

    /** Acknowledged. */
    public boolean g() {
        return data.optBoolean("acknowledged");
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof h && json.equals(((h) obj).b()) && signature.equals(((h) obj).e());
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + json;
    }
}
