/*
 * Loads a bitmap from a URL off the main thread and hands it back to the view by posting to the
 * view's message queue, because Android views may only be changed on the UI thread; a failure
 * leaves the current image in place and goes to the log.
 */
package com.lanrodex.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 显示网络图片的ImageView。
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 在后台线程下载图片（http:和file:均可），在UI线程显示。下载失败只记日志。
     */
    public void setImageURL(final String path) {
        // Each call starts its own thread and nothing cancels an earlier one, so with two calls in
        // flight the image whose post arrives last is the one shown.
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(path).openStream();
                    // decodeStream gives null for data it cannot decode, and setImageBitmap(null)
                    // then clears the view's image.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Log.e(NativeSplashActivity.TAG, "图片下载失败: " + path, e);
                }
            }
        }.start();
    }
}
