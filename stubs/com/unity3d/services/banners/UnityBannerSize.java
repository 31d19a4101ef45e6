// Stand-in for the Unity Ads SDK's banner size, which no reachable registry serves. No banner is
// ever shown, so nothing reads it.
package com.unity3d.services.banners;

public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {
    }
}
