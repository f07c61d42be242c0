// Stand-in for the ad network's SDK, which is not rebuilt: no ad server and no cache. The ad it
// serves comes from the system properties mobad.img (comma-separated image URLs; unset: no ad,
// empty: an ad without image files) and mobad.btn (the click button's text).
package com.oppo.mobad.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;
import com.oppo.mobad.api.params.NativeAdError;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd {
    private final String mPosId;
    private INativeAdListener mListener;

    public NativeAd(Context context, String posId, INativeAdListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    /** Answers on the main thread after this returns, as an answer from the network would. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String img = System.getProperty("mobad.img");
                if (mListener == null) {
                    return;
                } else if (img == null) {
                    mListener.onAdFailed(new NativeAdError(1, "no ad"));
                    return;
                }
                Ad ad = new Ad();
                for (final String url : img.isEmpty() ? new String[0] : img.split(",")) {
                    try {
                        new URL(url);
                    } catch (MalformedURLException e) {
                        mListener.onAdError(new NativeAdError(2, "bad creative: " + url), ad);
                        return;
                    }
                    ad.mFiles.add(new INativeAdFile() {
                        public String getUrl() {
                            return url;
                        }
                    });
                }
                mListener.onAdSuccess(Collections.<INativeAdData>singletonList(ad));
            }
        });
    }

    public void destroyAd() {
        mListener = null;
    }

    private class Ad implements INativeAdData {
        final List<INativeAdFile> mFiles = new ArrayList<INativeAdFile>();

        public boolean isAdValid() {
            return true;
        }

        public int getCreativeType() {
            return 3; // an image ad
        }

        public List<INativeAdFile> getImgFiles() {
            return mFiles.isEmpty() ? null : mFiles;
        }

        public String getClickBnText() {
            return System.getProperty("mobad.btn");
        }

        /**
         * This stub only logs the impression, and onAdClick only logs the click, under the tag
         * NativeAd, whereas the SDK itself reports them to the ad network.
         */
        public void onAdShow(View view) {
            Log.d("NativeAd", "impression reported, pos id " + mPosId);
        }

        public void onAdClick(View view) {
            Log.d("NativeAd", "click reported, pos id " + mPosId);
        }
    }
}
