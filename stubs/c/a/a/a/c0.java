/*
 * Stand-in for the Play Billing library, under the names the app was built against. Not the real
 * library (it is not served from Maven Central): it keeps its store in memory and answers unpaid.
 */
package c.a.a.a;

import java.util.concurrent.Callable;

/**
 * The acknowledge call, run on the client's executor; its result goes to the listener on the main
 * thread.
 */
public class c0 implements Callable<Void> {
    public final d client;
    public final a_2 params;
    public final b_2 listener;

    public c0(d client, a_2 params, b_2 listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() {
        final g result = client.acknowledge(params.a());
        client.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(result);
            }
        });
        return null;
    }
}
