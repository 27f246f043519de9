/*
 * Sets up app-wide services once, when the process starts. It publishes the Application in a
 * static field, registers activity tracking, initializes ads, creates the billing singleton and
 * then starts the Branch referral SDK.
 */
package com.prinerex.mysterious.app;

import android.app.Application;

import app.ads.AdInitializer;
import app.lifecycle.ActivityTracker;
import billing.BillingManager;

import io.branch.referral.Branch;

public class MySteriousApplication extends Application {
    public static MySteriousApplication instance;
    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the other initializers run, so the field is already filled if anything reads
        // it during startup.
        instance = this;
        ActivityTracker.register(this);

        AdInitializer.initialize(this);
        BillingManager.getInstance();

        Branch.getAutoInstance(this);

    }
}
