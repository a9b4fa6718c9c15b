/*
 * Loads a banner into the activity's R.id.adView, forwards lifecycle calls to it and reports an
 * opened ad to the subclass through onMyAdOpended. create must run first, because resume, pause
 * and destroy return early while mAdView is null, and destroy sets it back to null. The
 * container's height is learned once in pause and stored under C.prefAdViewHeight. Later create
 * calls apply it as the container's minimum height.
 */
package com.lanvivel.smartcollectcall;

import android.app.TabActivity;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

abstract public class MyAdView {
    abstract public void onMyAdOpended();

    private final String TAG = "MyAdView";


    /**
     * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, which fits in int arithmetic
     * before widening to long.
     */
    private final long FREE_AD_DAY_MSEC = 7 * 24 * 60 * 60 * 1000;


    private AdView mAdView = null;
    private TabActivity mActivity = null;
    private int mFrameLayoutAdViewID = 0;


    public void create(TabActivity activity, int frameLayoutAdViewID) {
        Log.d(TAG, "create() ...");

        mActivity = activity;
        mFrameLayoutAdViewID = frameLayoutAdViewID;


        // Initialize the Mobile Ads SDK
        MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = (AdView)mActivity.findViewById(R.id.adView);


        // The test device ids go into the global request configuration before the request is
        // built; debug builds add two ids to the one always present.
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        if(Application.isDebugMode(mActivity)) {
            testDeviceIds.add("5F9558EBBD93A7EA3592B25EB90E811E");
            testDeviceIds.add("7EB4AB9DA9A71B64E00F512A198486F3");
        }

        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);


        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);


        // Set an AdListener to listen for ad events.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e(TAG, "onAdLoaded() ...");
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                Log.d(TAG, "onAdClicked() ...");
            }


            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // for an ad.
                Log.d(TAG, "onAdImpression() ...");
            }


            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d(TAG, "onAdOpened() ...");

                // Lets the subclass react when the ad opens an overlay covering the screen.
                onMyAdOpended();
            }


            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.d(TAG, "onAdClosed() ...");
            }
        });


        // Zero means no height has been saved yet. With a saved value the frame reserves that
        // height before the ad arrives: a stored 150 gives a minimum height of 150 pixels.
        int adViewHeight = L.Pref.getInt(mActivity, C.prefAdViewHeight, 0);
        if(adViewHeight > 0) {
            // For adView Height
            FrameLayout frameLayout = (FrameLayout)activity.findViewById(mFrameLayoutAdViewID);
            frameLayout.setMinimumHeight(adViewHeight);
        }

    }

    public void resume() {
        if(mAdView == null) {
            return;
        }

        mAdView.resume();
    }

    public void show() {

    }

    public void pause() {
        if(mAdView == null) {
            return;
        }

        int adViewHeight = L.Pref.getInt(mActivity, C.prefAdViewHeight, 0);
        // Height is recorded only while nothing is stored, so the first pause with a laid-out
        // frame wins. A frame 150 px tall is saved as 150, and later pauses skip this block. A
        // zero height is not saved, so the next pause tries again.
        if(adViewHeight == 0) {
            FrameLayout frameLayout = (FrameLayout)mActivity.findViewById(mFrameLayoutAdViewID);
            int height = frameLayout.getHeight();

            if(height > adViewHeight) {
                L.Pref.putInt(mActivity, C.prefAdViewHeight, height);
            }
        }

        mAdView.pause();
    }

    public void destroy() {
        if(mAdView == null) {
            return;
        }

        mAdView.destroy();
        // Nulling makes later resume, pause and destroy calls return early.
        mAdView = null;
    }


}
