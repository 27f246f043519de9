/*
 * Second paywall, reached from GuideActivity's back press and from the home screen's header
 * button. It logs a view event, reveals its close button only after three seconds, plays a bundled
 * video that restarts on each resume, and animates an arrow. The purchase button follows the same
 * path as GuideActivity: log the click, buy, log success, then either confirm an active
 * subscription in a dialog or go straight to onBackPressed. Here onBackPressed is the inherited
 * behaviour.
 */
package com.prinerex.mysterious;

import app.util.AppUtils;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import app.guide.PlayerErrorListener;
import app.guide.PlayerPreparedListener;
import app.guide.ReplayCompletionListener;
import app.lifecycle.ActivityTracker;
import app.lifecycle.BaseActivity;

import androidx.appcompat.app.AlertDialog;

import billing.BillingManager;

import c.a.a.a.h;
import com.app.core.async.Task;
import com.app.core.async.ThreadRunner;

import java.util.List;

public class PaymentActivity extends BaseActivity {

    public VideoView videoView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        videoView = findViewById(R.id.videoView);
        setTransparentStatusBar();
        AppUtils.logEvent("view2");
        findViewById(R.id.linearLayout).setOnClickListener(this);
        // Hidden at first. The delayed task below shows it after 3000 ms.
        findViewById(R.id.close).setVisibility(View.GONE);
        findViewById(R.id.close).setOnClickListener(this);
        ThreadRunner.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.close).setVisibility(View.VISIBLE);
            }
        },3000);

        TextView startTrial = findViewById(R.id.textView27);
        AppUtils.bindTrialText(startTrial,true);

        // The close button and the dialog's OK button both leave through onBackPressed.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logEvent("start_trial2_click");

                BillingManager.getInstance().purchase(PaymentActivity.this,"com.hellofont.year").addCallback(new Task.Callback<List<h>>() {
                    @Override
                    public void onComplete(Task<List<h>> task) {
                        if (task.isSuccessful()){
                            AppUtils.logEvent("start_trial2");
                        }
                        // As in GuideActivity, the dialog depends on isSubscribed, not on the task
                        // result. A successful task without a subscription goes straight back.
                        if (BillingManager.getInstance().isSubscribed()){

                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTracker.instance.getCurrentActivity());
                            builder.setTitle(R.string.google_title);
                            builder.setMessage(R.string.google_recovered);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {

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


        // Same arrow motion as GuideActivity: 0 to 15 dp and back every 1000 ms, repeating
        // forever.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.arrow), "translationX", 0, 15f* Resources.getSystem().getDisplayMetrics().density, 0);
        objectAnimator.setDuration(1000L);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.start();

    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen reloads the video from the start and
        // attaches fresh listeners.
        Uri uri=Uri.parse("android.resource://" + videoView.getContext().getPackageName() + "/" + R.raw.guide_video_1);

        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.start();
        videoView.setOnCompletionListener(new ReplayCompletionListener(this));
        videoView.setOnPreparedListener(new PlayerPreparedListener(this));
        videoView.setOnErrorListener(new PlayerErrorListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // videoView is always assigned in onCreate, which runs before any onPause.
        videoView.pause();
    }
}
