/*
 * Stand-in for the Play Billing library, under the names the app was built against. Not the real
 * library (it is not served from Maven Central): it keeps its store in memory and answers unpaid.
 */
package c.a.a.a;

/**
 * The fixed results the client reports.
 */
public final class u {
    public static final g a = new g(0, "");
    public static final g b = new g(-2, "Client does not support acknowledging purchases.");
    public static final g c = new g(1, "User canceled.");
    public static final g j = new g(5, "Invalid purchase token.");
    public static final g l = new g(6, "Service connection error.");
    public static final g o = new g(-1, "Service not ready.");
    public static final g p = new g(-3, "Timeout communicating with service.");
    public static final g q = new g(8, "Item is not owned by the user.");
}
