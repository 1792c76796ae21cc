// Stand-in for the AppLovin SDK's AppLovinAd (ad service, not rebuilt here): an opaque filled ad.
package com.applovin.sdk;

public final class AppLovinAd {

    AppLovinAd() {
    }
}
