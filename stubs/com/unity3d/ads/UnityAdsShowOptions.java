// Stand-in for the Unity Ads SDK's show options, which no reachable registry serves.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
