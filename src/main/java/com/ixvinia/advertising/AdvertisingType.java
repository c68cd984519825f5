/*
 * Plain string constants naming the ad formats: interstitial, rewarded video, banner and native.
 */
package com.ixvinia.advertising;

public class AdvertisingType {
    public static final String Interstitial = "Interstitial";
    public static final String RewardedVideo = "RewardedVideo";
    public static final String Banner = "Banner";
    public static final String Native = "Native";
}
