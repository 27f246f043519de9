/*
 * Stand-in for the Play Billing library, under the names the app was built against. Not the real
 * library (it is not served from Maven Central): it keeps its store in memory and answers unpaid.
 */
package c.a.a.a;

/**
 * Runs when an acknowledge call times out: the listener gets the timeout result.
 */
public class f0 implements Runnable {
    public final b_2 listener;

    public f0(b_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(u.p);
    }
}
