/*
 * Concrete AppLovin interstitial pool, identical in behavior to its base.
 */
package com.calbenia.adlib.pool.secondary;

public class SecondaryPointAdPool extends AppLovinInterstitialAdPool {
}
