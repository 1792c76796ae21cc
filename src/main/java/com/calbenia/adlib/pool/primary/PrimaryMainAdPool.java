/*
 * Concrete MoPub interstitial pool with no behavior of its own.
 */
package com.calbenia.adlib.pool.primary;

public class PrimaryMainAdPool extends MoPubInterstitialAdPool {
}
