// Stand-in for the ad SDK's ad file (see NativeAd).
package com.oppo.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
