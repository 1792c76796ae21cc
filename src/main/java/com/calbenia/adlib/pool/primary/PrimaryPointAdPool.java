/*
 * Concrete MoPub interstitial pool, identical in behavior to its base.
 */
package com.calbenia.adlib.pool.primary;

public class PrimaryPointAdPool extends MoPubInterstitialAdPool {
}
