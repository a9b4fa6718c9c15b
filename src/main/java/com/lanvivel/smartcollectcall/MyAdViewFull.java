package com.lanvivel.smartcollectcall;

import android.app.TabActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Interstitial ads only: the banner frame is hidden, and one ad is kept loaded for show().
 */
abstract public class MyAdViewFull {
    abstract public void onMyAdOpended();

    private final String TAG = "MyAdViewFull";


    private final long FREE_AD_DAY_MSEC = 7 * 24 * 60 * 60 * 1000;


    private InterstitialAd mInterstitialAd = null;
    private int mFrameLayoutAdViewID = 0;
    private AdRequest mAdRequest = null;


    public void create(TabActivity activity, int frameLayoutAdViewID) {
        Log.d(TAG, "create() ...");

        FrameLayout frameLayout = (FrameLayout)activity.findViewById(frameLayoutAdViewID);
        // The interstitial does not use the banner frame, so the frame is collapsed.
        frameLayout.setVisibility(View.GONE);

        // Debug builds add two extra test devices to the one that is always present.
        if(Application.isDebugMode(activity)) {
            // Check logcat output for your hashed device ID to enable testing on a device.
            mAdRequest =
                    new AdRequest.Builder()
                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                            .addTestDevice("5F531FDE3FEEE650CE02CECCD688FEDC")
                            .addTestDevice("7E55EF35BCA3571499C4771341F10DA8")
                            .build();
        } else {
            mAdRequest =
                    new AdRequest.Builder()
                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                            .build();
        }


        // Initialize the Mobile Ads SDK
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Set an AdListener to listen for ad events.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d(TAG, "onAdLoaded() ...");
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.d(TAG, "onAdFailedToLoad(): errorCode=" + errorCode);
            }


            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                Log.d(TAG, "onAdOpened() ...");

                onMyAdOpended();
            }


            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                Log.d(TAG, "onAdClicked() ...");
            }


            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.d(TAG, "onAdLeftApplication() ...");
            }


            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                Log.d(TAG, "onAdClosed() ...");
                // An interstitial can be shown only once, so the next one is loaded as soon as
                // this one closes.
                mInterstitialAd.loadAd(mAdRequest);
            }
        });

        mInterstitialAd.loadAd(mAdRequest);
    }

    public void resume() {

    }

    public boolean show() {

        // Returns false if create() has not run or no ad has finished loading, and nothing is
        // shown in either case.
        if(mInterstitialAd == null) return false;

        if(!mInterstitialAd.isLoaded()) return false;

        mInterstitialAd.show();

        return true;
    }

    public void pause() {

    }

    public void destroy() {

    }

}
