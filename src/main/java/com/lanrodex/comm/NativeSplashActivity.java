/*
 * Shows a full-screen native ad before the game's main activity, then moves on to PopStar. On
 * create it checks runtime permissions and loads the ad. The SDK answers through the listener
 * callbacks: success renders the first ad and starts a six-second countdown on the close button,
 * while either failure callback opens the game at once. next() jumps only if mCanJump is already
 * true, and otherwise just sets it. onResume() and onPause() also change the flag, and the close
 * button, the countdown end and the permission callback all lead to the game.
 */
package com.lanrodex.comm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.androidquery.AQuery;
import com.oppo.mobad.api.ad.NativeAd;
import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;
import com.oppo.mobad.api.params.NativeAdError;
import com.lanrodex.popstar.PopStar;
import com.lanrodex.popstar.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NativeSplashActivity extends Activity implements INativeAdListener {

    public static final String TAG = "cocos2d-x debug info";
    private static final String APP_TITLE = "消消星星乐：最新版";
    private static final String APP_DESC = "超人气经典消除";
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    private PermissionHelper mPermissionHelper;
    private NativeAd mNativeAd;
    private AQuery mAQuery;
    private INativeAdData mINativeAdData;
    private List<String> mNeedRequestPMSList = new ArrayList<String>();
    /**
     * Gate flag read by next(). It starts false and is cleared by onPause(); onResume() sets it,
     * and callers that want an immediate jump set it themselves.
     */
    private boolean mCanJump = false;
    private static final int FETCH_TIME_OUT = 3000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_text_img);
        // AQuery must exist before initView(), which binds the close button through it. initView()
        // must in turn run before initData(), which reads mPermissionHelper.
        mAQuery =  new AQuery(this);
        // The ad container stays hidden until showAd() has an image to display.
        findViewById(R.id.native_ad_container).setVisibility(View.GONE);
        initView();
        initData();
    }

    private void initView() {

        mPermissionHelper = new PermissionHelper(this);
        mPermissionHelper.setOnApplyPermissionListener(new PermissionHelper.OnApplyPermissionListener() {
            @Override
            public void onAfterApplyAllPermission() {
                // Setting the flag first makes next() jump at once, so on this path the game opens
                // as soon as the helper reports the permissions applied, without loading an ad.
                mCanJump = true;
                next();
            }
        });
        mAQuery.id(R.id.close_bn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "showAd4444" );
                // Leaves for the game immediately, whatever mCanJump or the countdown say. The
                // timer itself is cancelled in onDestroy().
                findViewById(R.id.native_ad_container).setVisibility(View.GONE);
                Intent intent = new Intent(NativeSplashActivity.this, PopStar.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initData() {
        Log.d(TAG, "creatorrrrrrrrrr000" );
        // Before Android M, permissions are granted at install time, so the ad is fetched
        // directly. From M on, a missing permission hands control to the helper, whose listener
        // continues the flow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fetchSplashAd();
        }else {
            if (mPermissionHelper.isAllRequestedPermissionGranted()) {
                fetchSplashAd();
            }else{
                mPermissionHelper.applyPermissions();
            }
        }
        // The analytics event is recorded on every branch, whether or not the ad is fetched here.
        MobclickAgent.onEvent(this, "kaiping" , "开屏广告");
    }



    private void fetchSplashAd(){
        // This activity is the listener, so the load result comes back through onAdSuccess(),
        // onAdFailed() or onAdError().
        mNativeAd = new NativeAd(this,"105087", this);
        if(mNativeAd!=null){
            mNativeAd.loadAd();
            Log.d(TAG, "loadAdloadAd==" );
        }
    }

    public void showAd(){
        Log.d(TAG, "showAdshowAdshowAdshowAdshowAd==" );
        // With absent or invalid ad data nothing is rendered here; onAdSuccess() still decides
        // whether to start the countdown.
        if(mINativeAdData!=null&&mINativeAdData.isAdValid()){
            Log.d(TAG, "showAd00" + mINativeAdData.getCreativeType());
            // With no image list there is nothing to draw, so it goes straight to the game.
            // finish() makes isFinishing() true, which stops onAdSuccess() from starting the
            // countdown.
            if (mINativeAdData.getImgFiles() == null) {
                Intent intent = new Intent(NativeSplashActivity.this, PopStar.class);
                startActivity(intent);
                finish();
                return;
            }
            Log.d(TAG, "showAd00aa" + mINativeAdData.getImgFiles().size());
            // 图片原生广告demo
            MyImageView imgView = findViewById(R.id.img_iv);
            if (mINativeAdData.getImgFiles() != null
                    && mINativeAdData.getImgFiles().size() > 0) {
                findViewById(R.id.native_ad_container).setVisibility(View.VISIBLE);
                Log.d(TAG, "showAd===kkkkk");
                // Only the first image is shown, even when the ad supplies several.
                INativeAdFile imgfile = mINativeAdData.getImgFiles().get(0);
                Log.d(TAG, "showAd===kkkkk"+imgfile.getUrl());
                imgView.setImageURL(imgfile.getUrl());
                Log.d(TAG, "showAd0011111");
            }
            Log.d(TAG, "showAd0999999");
            Log.d(TAG, "showAd0033333");
            // Both the image background and the action button forward their clicks to the ad data,
            // passing the tapped view.
            mAQuery.id(R.id.img_ivbg).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "showAd09999");
                    mINativeAdData.onAdClick(v);
                }
            });
            // A null button text is replaced by an empty string before it is set.
            mAQuery.id(R.id.click_bn).text(mINativeAdData.getClickBnText() == null ? "" : mINativeAdData.getClickBnText())
                    .clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "showAd00555555555");
                    mINativeAdData.onAdClick(v);
                }
            });
            // 回调广告数据的onAdShow()接口。
            mINativeAdData.onAdShow(findViewById(R.id.native_ad_container));

        }
    }

    /**
     * 广告展示完毕后跳转到主页面。
     */
    private void next() {
        // When the flag is false this call only arms it and does not jump. Callers that must leave
        // now set the flag to true first, as jumpgame() and the permission listener do.
        if (mCanJump) {
            startActivity(new Intent(this, PopStar.class));
            finish();
        } else {
            mCanJump = true;
        }
    }


    /**
     * Counts 6000 ms in 1000 ms steps. It is started only after a successful ad load, and
     * onDestroy() cancels it.
     */
    CountDownTimer countDownTimer = new CountDownTimer(6000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so with 4990 ms remaining the label shows "4s".
            timeupdate(String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            jumpgame();
        }
    };
    private void jumpgame(){
        // Forcing the flag to true means the countdown's end always reaches the jump in next(),
        // even if the activity was paused.
        mCanJump = true;
        next();
    }
    public void timeupdate(String time){
        mAQuery.id(R.id.close_bn).text(time+"s | 跳过");
    }


    @Override
    public void onAdSuccess( List list) {
        if (list != null && list.size() > 0) {
            // Only the first element is used; a null or empty list leaves the screen unchanged
            // here.
            mINativeAdData = (INativeAdData) list.get(0);
            Log.d(TAG, "加载原生广告成功");
            showAd();
            if (!isFinishing()) {
                countDownTimer.start();
            }
        }

    }

    @Override
    public void onAdError(NativeAdError error, INativeAdData data) {
        // Both error callbacks end the splash and open the game at once, without any countdown.
        Log.d(TAG, "加载原生广告失败,onAdErroronAdError===");
        Intent intent = new Intent(NativeSplashActivity.this, PopStar.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onAdFailed(NativeAdError error) {
        Log.d(TAG, "加载原生广告失败,错误码===" + error.toString());
        Intent intent = new Intent(NativeSplashActivity.this, PopStar.class);
        startActivity(intent);
        finish();
    }


    /**
     * 管理页面生命周期自动调用的onResume()方法，主要是为了当从应用外跳转回来时，可以直接跳转到主应用。
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Jumps only if the flag is already true. Because onPause() clears it, a resume after a
        // pause just re-arms the flag for later calls.
        if (mCanJump) {
            next();
        }
        mCanJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCanJump = false;
    }

    @Override
    protected void onDestroy() {
        // Releases the ad and the countdown before the activity is torn down.
        countDownTimer.cancel();
        if (null != mNativeAd) {
            mNativeAd.destroyAd();
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back and home key codes are consumed by returning true, so the back key cannot leave
        // the splash. Other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            //不做任何处理
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 权限申请结果回调，交给PermissionHelper处理。
     *
     * @param requestCode  请求码；请求申请系统权限的请求码
     * @param permissions  权限数组（申请的系统权限集合）
     * @param grantResults 权限申请结果集合；此集合中的结果依次对应permissions数组中请求的权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded so the helper, which started the request in initData(), receives the grant
        // results.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPermissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 判断是否已获得READ_PHONE_STATE和WRITE_EXTERNAL_STORAGE权限。
     *
     * @return 两项权限都已授予时返回true
     */
    private boolean hasNecessaryPMSGranted() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
}
