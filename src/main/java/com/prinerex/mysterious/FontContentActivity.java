/*
 * Shows one font preview passed in by the launching intent, together with a single native ad, and
 * prompts for keyboard setup when needed. onCreate fills the three text views from the FontItem
 * and starts the ad request. The loaded ad arrives in populateAdView, which binds it and keeps it
 * in nativeAd so onDestroy can release it. Leaving the screen triggers an interstitial for users
 * without an active purchase.
 */
package com.prinerex.mysterious;

import app.util.AppUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.guide.FontItem;
import app.guide.SettingGuideDialog;
import app.ads.InterstitialAdManager;
import com.app.core.async.ThreadRunner;
import billing.BillingManager;
import app.lifecycle.BaseActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class FontContentActivity extends BaseActivity{
    /**
     * Set only once an ad has loaded and stays null if loading fails, which is why onDestroy
     * checks it.
     */
    public UnifiedNativeAd nativeAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_content);
        setTransparentStatusBar();

        TextView title = findViewById(R.id.title);
        TextView content = findViewById(R.id.textView13);
        TextView desc = findViewById(R.id.textView15);

        // The close image goes through this activity's onClick, which finishes the screen.
        findViewById(R.id.imageView6).setOnClickListener(this);

        // The intent must carry a FontItem under "font", as MainActivity's adapter supplies,
        // because its fields are read with no null check.
        FontItem fontItem = getIntent().getParcelableExtra("font");
        title.setText(fontItem.title);
        desc.setText(fontItem.description);
        content.setText(fontItem.content);

        loadNativeAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeAd != null)
            nativeAd.destroy();
        // Users with an active purchase skip the interstitial. The shared manager's callback is
        // replaced first, so a callback set earlier by another screen does not receive this
        // result.
        if (!BillingManager.getInstance().hasActivePurchases()){
            InterstitialAdManager.instance.resultCallback = new InterstitialAdManager.ResultCallback() {
                @Override
                public void onResult(boolean success) {

                }
            };
            InterstitialAdManager.instance.showAdOrLoad();
        }
    }
    /**
     * Called from the loader's listener. The ad is stored before binding, so onDestroy can destroy
     * it even if the screen closes right away.
     */
    public void populateAdView(UnifiedNativeAd nativeAd){
        UnifiedNativeAdView adView = findViewById(R.id.adView);
        ImageView imageView = findViewById(R.id.ad_image);
        TextView desc = findViewById(R.id.desc);
        TextView ok = findViewById(R.id.download);
        this.nativeAd = nativeAd;

        // Only the first image is shown. With a null or empty list the image view keeps its layout
        // content.
        if (nativeAd.getImages()!=null && nativeAd.getImages().size() > 0){
            imageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
        }
        desc.setText(nativeAd.getBody());
        // The image doubles as the call-to-action view, and the download text is the
        // click-confirming view.
        adView.setCallToActionView(imageView);
        adView.setClickConfirmingView(ok);
        adView.setBodyView(desc);
        adView.setNativeAd(nativeAd);
    }
    public void loadNativeAd(){
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        populateAdView(unifiedNativeAd);
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {

                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder().build());

        builder.build().loadAds(new AdRequest.Builder().build(), 1);
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.imageView6){
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Either condition failing schedules the guide 1200 ms later. There is no flag here as in
        // MainActivity, so each resume schedules it again.
        if (!AppUtils.isKeyboardEnabled() || !AppUtils.isKeyboardSelected()){
            ThreadRunner.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new SettingGuideDialog().showIfHidden();
                }
            },1200);
        }
    }
}
