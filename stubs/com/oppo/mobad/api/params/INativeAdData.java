// Stand-in for the ad SDK's native ad (see NativeAd).
package com.oppo.mobad.api.params;

import android.view.View;

import java.util.List;

public interface INativeAdData {
    boolean isAdValid();

    int getCreativeType();

    List<INativeAdFile> getImgFiles();

    String getClickBnText();

    void onAdShow(View view);

    void onAdClick(View view);
}
