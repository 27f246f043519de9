/*
 * Stand-in for the Play Billing library, under the names the app was built against. Not the real
 * library (it is not served from Maven Central): it keeps its store in memory and answers unpaid.
 */
package c.a.a.a;

/**
 * Setup listener: a(result) reports how the connection went.
 */
public interface e {
    void a(g result);
}
