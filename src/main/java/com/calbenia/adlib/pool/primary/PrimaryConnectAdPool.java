/*
 * Concrete MoPub interstitial pool adding nothing to its base class.
 */
package com.calbenia.adlib.pool.primary;

public class PrimaryConnectAdPool extends MoPubInterstitialAdPool {
}
