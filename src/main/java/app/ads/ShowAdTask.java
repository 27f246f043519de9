/*
 * Runnable that shows the manager's interstitial ad; showAdOrLoad posts it to the main looper.
 */
package app.ads;

public class ShowAdTask implements Runnable {
    public final InterstitialAdManager manager;

    public ShowAdTask(InterstitialAdManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.interstitialAd.show();
    }
}
