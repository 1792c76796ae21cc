// Stand-in for the MoPub SDK's MoPubErrorCode (ad service, not rebuilt here).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
