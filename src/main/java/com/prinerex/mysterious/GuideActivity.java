/*
 * First paywall screen. It logs a view event, loops a bundled video, animates an arrow and starts
 * a subscription purchase when the button is tapped. Whatever the purchase result, the flow ends
 * in onBackPressed, either directly or after a confirmation dialog for subscribed users.
 * onBackPressed lets users with an active purchase leave normally, and sends everyone else on to
 * PaymentActivity while closing this screen.
 */
package com.prinerex.mysterious;

import app.util.AppUtils;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import app.guide.VideoCompletionListener;
import app.guide.VideoErrorListener;
import app.guide.VideoPreparedListener;
import app.lifecycle.ActivityTracker;
import app.lifecycle.BaseActivity;

import androidx.appcompat.app.AlertDialog;

import billing.BillingManager;

import c.a.a.a.h;
import com.app.core.async.Task;

import java.util.List;

public class GuideActivity extends BaseActivity {

    /**
     * Kept as a field so onPause and onResume can pause and restart playback.
     */
    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        AppUtils.logEvent("view1");

        setContentView(R.layout.activity_guide);
        videoView = findViewById(R.id.video_view);
        TextView startTrial = findViewById(R.id.textView23);
        AppUtils.bindTrialText(startTrial,false);
        findViewById(R.id.textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logEvent("start_trial1_click");
                // The click event is always logged. "start_trial1" is logged only when the
                // purchase succeeds.
                BillingManager.getInstance().purchase(GuideActivity.this,"com.hellofont.year").addCallback(new Task.Callback<List<h>>() {
                    @Override
                    public void onComplete(Task<List<h>> task) {
                        if (task.isSuccessful()){
                            AppUtils.logEvent("start_trial1");
                        }
                        // The dialog depends on isSubscribed, not on the task result. A failed
                        // task with an existing subscription still shows it, and a successful task
                        // without one goes straight to onBackPressed.
                        if (BillingManager.getInstance().isSubscribed()){

                            // Built on whichever activity the tracker reports as current, which is
                            // not necessarily this one.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTracker.instance.getCurrentActivity());
                            builder.setTitle(R.string.google_title);
                            builder.setMessage(R.string.google_recovered);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {

                                    // onBackPressed picks the next screen from the purchase state,
                                    // so the dialog and the non-subscribed branch share one exit
                                    // path.
                                    onBackPressed();

                                }
                            });


                            builder.show();
                        }else{
                            onBackPressed();
                        }
                    }
                });
            }
        });

        // An android.resource URI made of the package name and the raw resource id addresses the
        // bundled video.
        Uri uri=Uri.parse("android.resource://" + videoView.getContext().getPackageName() + "/" + R.raw.payment);

        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.start();
        videoView.setOnCompletionListener(new VideoCompletionListener(this, videoView));
        videoView.setOnPreparedListener(new VideoPreparedListener(this, videoView));
        videoView.setOnErrorListener(new VideoErrorListener(this));

        // Moves the arrow right by 15 dp and back in each 1000 ms cycle, forever. At density 2.0
        // the peak offset is 30 px.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.arrow), "translationX", 0, 15f* Resources.getSystem().getDisplayMetrics().density, 0);
        objectAnimator.setDuration(1000L);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.start();

    }
    @Override
    public void onBackPressed() {
        // Without an active purchase, back starts PaymentActivity and finishes this screen, so the
        // guide does not stay in the back stack.
        if (BillingManager.getInstance().hasActivePurchases()){
            super.onBackPressed();
        }else {
            startActivity(new Intent(GuideActivity.this,PaymentActivity.class));
            finish();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (videoView!=null)videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView!=null)videoView.start();
    }
}
