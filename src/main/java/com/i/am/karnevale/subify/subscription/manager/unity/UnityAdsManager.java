/*
 * Wraps the Unity Ads SDK with static helpers. initializeAds registers the app's game id and test
 * flag, and the SDK expects this to have run before ads are loaded. The banner helper attaches a
 * banner view to a container and shows or hides that container based on the load result. The
 * interstitial helper loads an ad and shows it as soon as loading succeeds.
 */
package com.i.am.karnevale.subify.subscription.manager.unity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class UnityAdsManager
{
    /**
     * Passed to initialize; false asks the SDK for live ads rather than test ads.
     */
    public static final boolean TEST_MODE = false;
    private static final String UNITY_GAME_ID = "YOUR_UNITY_GAME_ID";
    public static final String UNITY_INTERSTITIAL_ID = "Interstitial_Android";
    public static final String UNITY_BANNER_ID = "Banner_Android";

    /**
     * Returns at once with no completion listener, so callers get no signal that initialization
     * finished or failed.
     */
    public static void initializeAds(Context mContext)
    {
        UnityAds.initialize(mContext, UNITY_GAME_ID, TEST_MODE);
    }

    public static void showBannerAd(final LinearLayout adContainer, final Activity activity, RecyclerView mRecycler)
    {
        final UnityBannerListener listener = new UnityBannerListener(mRecycler, adContainer, activity);
        // Requests a fixed 320 by 50 banner for the banner placement.
        BannerView bottomBanner = new BannerView(activity, UNITY_BANNER_ID, new UnityBannerSize(320, 50));
        bottomBanner.setListener(listener);
        bottomBanner.load();
        // The view is added before the load answers, and each call adds one more banner view to
        // the container. The listener then toggles the container's visibility, not the banner's,
        // so the container decides what the user sees.
        adContainer.addView(bottomBanner);
    }

    /**
     * Each call to showInterstitialAd replaces both listeners; only the latest pair is held here.
     * The load listener holds the activity, so it lets go of itself once the load has answered.
     */
    static IUnityAdsLoadListener loadListener;
    static IUnityAdsShowListener showListener;
    public static void showInterstitialAd(final Activity activity)
    {
        // Every callback only logs, so the caller is never told when the ad closes or fails to
        // show.
        showListener = new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
                Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + unityAdsShowError + "] " + message);
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                Log.v("UnityAdsExample", "onUnityAdsShowStart: " + placementId);
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                Log.v("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);
            }
        };

        loadListener = new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                loadListener = null;
                // Shows the fixed interstitial placement, which is the one loaded. showListener is
                // read when this runs, so a newer call that has replaced it in the meantime
                // supplies the listener.
                UnityAds.show(activity, UNITY_INTERSTITIAL_ID, new UnityAdsShowOptions(), showListener);
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
                loadListener = null;
                Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + unityAdsLoadError + "] " + message);
            }
        };
        // Load is asynchronous: this method returns first, and the ad appears on its own once
        // loading succeeds.
        UnityAds.load(UNITY_INTERSTITIAL_ID, loadListener);
    }

    /**
     * Acts only on load success and failure; the click, leave-application and shown callbacks are
     * empty.
     */
    private static class UnityBannerListener implements BannerView.IListener
    {
        RecyclerView mRecycler;
        Activity mActivity;
        LinearLayout adContainer;

        public UnityBannerListener(RecyclerView mRecycler, LinearLayout adContainer, Activity mActivity)
        {
            this.mRecycler = mRecycler;
            this.mActivity = mActivity;
            this.adContainer = adContainer;
        }

        @Override
        public void onBannerLoaded(BannerView bannerAdView)
        {
            adContainer.setVisibility(View.VISIBLE);
        }
        @Override
        public void onBannerClick(BannerView bannerAdView){ }
        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo)
        {
            // GONE rather than INVISIBLE, so a failed banner takes no layout space.
            adContainer.setVisibility(View.GONE);
        }
        @Override
        public void onBannerLeftApplication(BannerView bannerAdView){ }
        @Override
        public void onBannerShown(BannerView bannerAdView){ }
    }
}
