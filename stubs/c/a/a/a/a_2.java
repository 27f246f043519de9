/*
 * Stand-in for the Play Billing library, under the names the app was built against. Not the real
 * library (it is not served from Maven Central): it keeps its store in memory and answers unpaid.
 */
package c.a.a.a;

/**
 * Acknowledge params: developer payload a and purchase token b.
 */
public class a_2 {
    public String a;
    public String b;

    public a_2(Object unused) {
    }

    public String a() {
        return b;
    }
}
