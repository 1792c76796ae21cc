/*
 * Concrete AppLovin interstitial pool adding nothing to its base class.
 */
package com.calbenia.adlib.pool.secondary;

public class SecondaryConnectAdPool extends AppLovinInterstitialAdPool {
}
