/*
 * Entry screen that routes to the real screens and records the install channel. When this is the
 * only tracked activity, onCreate opens MainActivity and, for users without an active purchase,
 * GuideActivity on top of it, then finishes. Any other launch just finishes. onStart opens a
 * Branch session with the intent's link data and saves a non-empty "~channel" value under
 * "adChannel" in the default shared preferences.
 */
package com.prinerex.mysterious;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.lifecycle.ActivityTracker;
import app.lifecycle.BaseActivity;

import billing.BillingManager;

import com.app.core.async.ThreadRunner;

import com.prinerex.mysterious.app.MySteriousApplication;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class StartActivity extends BaseActivity {

    /**
     * Guards the redirect so the two target screens are started once per instance.
     */
    public boolean redirected;
    public Handler handler;
    public Runnable pendingRedirect;

    public StartActivity(){
        // Created in the constructor, so it binds to the looper of the thread that constructs the
        // activity.
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only redirect when this is the sole activity; otherwise just close this copy.
        if (ActivityTracker.instance.activities.size() == 1){
            if (!redirected) {
                if (pendingRedirect != null) {
                    handler.removeCallbacks(pendingRedirect);
                }
                if (!redirected) {
                    redirected = true;
                    // MainActivity is started before GuideActivity, so the guide sits above the
                    // home screen in the back stack.
                    startActivity(new Intent(this, MainActivity.class));
                    if (!BillingManager.getInstance().hasActivePurchases()) {
                        startActivity(new Intent(this, GuideActivity.class));
                    }
                    finish();
                }
            }
        }else{
            finish();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Branch branch = Branch.getInstance();

// Branch init
        branch.initSession(new Branch.BranchReferralInitListener(){
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if(error == null) {
                    // A missing key yields the empty default, and then nothing is stored.
                    String channel = referringParams.optString("~channel","");
                    if (!TextUtils.isEmpty(channel)){
                        ThreadRunner.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Written through the thread runner. apply stores the value
                                // asynchronously.
                                PreferenceManager.getDefaultSharedPreferences(MySteriousApplication.instance).edit().putString("adChannel",channel).apply();
                            }
                        });

                    }
                } else {
                    Log.i("BRANCH SDK init fail", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);
    }
    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the stored intent lets a later onStart pass the new link data to Branch.
        this.setIntent(intent);
        super.onNewIntent(intent);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
