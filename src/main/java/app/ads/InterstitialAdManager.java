/*
 * Shows one interstitial ad on request and waits behind a progress dialog when no ad is ready. The
 * constructor creates the ad, attaches an InterstitialListener and starts the first load. The
 * listener then updates failCount, adOpened and the dialog, and reports through resultCallback. A
 * shared instance is built when the class loads, and MySteriousApplication.instance is read at
 * that point.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;

import app.dialog.ProgressDialog;

import com.prinerex.mysterious.app.MySteriousApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.LinkedList;

/*
    1. 网络问题重试三次
    2. 广告加载成功后弹出广告， 否则show dialog
 */
public class InterstitialAdManager {

    public int maxFailures = 3;
    public int failCount;
    public InterstitialAd interstitialAd;
    public static InterstitialAdManager instance = new InterstitialAdManager();

    public boolean waitingForDialog;
    public ProgressDialog progressDialog;
    public boolean adOpened;
    public boolean activityResumed;
    public LinkedList<Runnable> pendingCallbacks = new LinkedList<>();

    public ResultCallback resultCallback;
    public long requestTime;
    public long minimumDelay;


    public InterstitialAdManager() {
        interstitialAd = new InterstitialAd(MySteriousApplication.instance);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        InterstitialListener listener = new InterstitialListener(this);
        interstitialAd.setAdListener(listener);
        loadAd();
    }

    public interface ResultCallback {
        //TRUE: 广告看完， FALSE：广告加载失败, 网络问题
        void onResult(boolean watch);
    }

    public void showAdOrLoad() {
        adOpened = false;
        requestTime = System.currentTimeMillis();
        minimumDelay = 0;
        // If an ad is already loaded it is shown on the main thread. Otherwise the dialog stays up
        // until onAdLoaded shows the ad or load failures run out.
        if (interstitialAd.isLoaded()) {
            new Handler(Looper.getMainLooper()).postDelayed(new ShowAdTask(this), 0);
        } else {
            waitingForDialog = true;
            if (progressDialog != null)
                progressDialog.dismissSafely();
            progressDialog = new ProgressDialog();
            progressDialog.showIfHidden();
            // Once retries have run out the listener stops loading, so a new request resets the
            // counter and starts three fresh attempts.
            if (failCount >= maxFailures) {
                failCount = 0;
                loadAd();
            }
        }
    }

    public final void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
