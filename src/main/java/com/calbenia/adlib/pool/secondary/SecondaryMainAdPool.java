/*
 * Concrete AppLovin interstitial pool with no behavior of its own.
 */
package com.calbenia.adlib.pool.secondary;

public class SecondaryMainAdPool extends AppLovinInterstitialAdPool {
}
