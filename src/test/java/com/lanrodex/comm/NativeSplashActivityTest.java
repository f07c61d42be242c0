/*
 * Drives the splash activity under Robolectric through its paths: permissions missing, refused or
 * granted, and an ad that is absent, bad, without images or with an image. Each path must end by
 * starting PopStar and finishing. The fake ad SDK is steered by the system properties mobad.img
 * and mobad.btn, which the tests set before start(). The main looper is advanced by hand to run
 * posted work and the countdown.
 */
package com.lanrodex.comm;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrodex.popstar.PopStar;
import com.lanrodex.popstar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NativeSplashActivityTest {
    /**
     * A relative file: URL resolves against the working directory, which must be the project root;
     * the image test expects this picture to be 64 pixels wide.
     */
    private static final String IMG = "file:src/test/resources/ad.png";
    private NativeSplashActivity activity;

    /**
     * System properties are shared by the whole JVM and outlive a test, so they are cleared before
     * each one; a test that sets none gets the no-ad path.
     */
    @Before
    public void clearAd() {
        System.clearProperty("mobad.img");
        System.clearProperty("mobad.btn");
    }

    /**
     * Granting before start() means the start makes no permission request, so the first started
     * intent is the hand-over.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
    }

    private void start() {
        activity = Robolectric.buildActivity(NativeSplashActivity.class).setup().get();
    }

    /**
     * Each call takes the next started intent not yet read, so calls must follow the order in
     * which the activity started them.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Any earlier unread intent, such as the permission request, must already have been taken, or
     * this compares the wrong intent.
     */
    private void assertHandedOver() {
        assertEquals(PopStar.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Answers the permission request as the system does, with one result for both. */
    private void answerPermissions(int result) {
        // The request intent is taken with next(), so it must be the first unread started intent,
        // and the reply is delivered to the activity as its result.
        shadowOf(activity).receiveResult(next(), Activity.RESULT_OK, new Intent()
                .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE})
                .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result}));
    }

    @Test
    public void launchHidesAdAndSkipHandsOverAtOnce() {
        start();
        // With no permissions granted the ad container stays hidden and the skip button shows no
        // countdown.
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_container).getVisibility());
        assertEquals("跳过", text(R.id.close_bn));
        // Without granted permissions the start asks for them; that intent is taken here so that
        // assertHandedOver sees the hand-over.
        next(); // the permission request
        activity.findViewById(R.id.close_bn).performClick();
        assertHandedOver();
    }

    @Test
    public void backKeyIsSwallowed() {
        start();
        next(); // the permission request
        // Both a down and an up event are sent; the activity must neither finish nor start
        // anything on either.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertNull(next());
    }

    @Test
    public void adWithImageIsShownAndReportsImpressionAndClicks() throws Exception {
        grant();
        System.setProperty("mobad.img", IMG);
        System.setProperty("mobad.btn", "Download");
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.native_ad_container).getVisibility());
        MyImageView image = activity.findViewById(R.id.img_iv);
        // MyImageView decodes on its own thread, so the test polls: the sleep lets that thread
        // finish, and idling the main looper runs the posted setImageBitmap. This allows up to 200
        // tries of 10 ms, about two seconds.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals("Download", text(R.id.click_bn));
        // The impression must be the first NativeAd log line, carrying the pos id the activity
        // passed to NativeAd.
        assertEquals("impression reported, pos id 105087", ShadowLog.getLogsForTag("NativeAd").get(0).msg);
        activity.findViewById(R.id.img_ivbg).performClick();
        activity.findViewById(R.id.click_bn).performClick();
        // One impression plus one click each from the image background and the button: 1 + 2 = 3
        // log lines.
        assertEquals(3, ShadowLog.getLogsForTag("NativeAd").size());
        activity.findViewById(R.id.close_bn).performClick();
        assertHandedOver();
        // onDestroy is called directly, then six seconds run, to check that no countdown survives
        // to start PopStar a second time.
        activity.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertNull(next());
    }

    @Test
    public void countdownHandsOverAfterSixSeconds() {
        grant();
        System.setProperty("mobad.img", IMG);
        start();
        // With mobad.btn unset the click button's text ends up empty.
        assertEquals("", text(R.id.click_bn));
        // The countdown starts at 5 and drops by one each second: after 5 s it reads 0s, and one
        // more second hands over, 6 s in all.
        assertEquals("5s | 跳过", text(R.id.close_bn));
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals("0s | 跳过", text(R.id.close_bn));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertHandedOver();
    }

    @Test
    public void adWithoutImageFilesHandsOverAtOnce() {
        grant();
        // An empty value gives an ad with no image files, where getImgFiles returns null, and the
        // activity hands over at once.
        System.setProperty("mobad.img", "");
        start();
        assertHandedOver();
        // Six more seconds check that no countdown was left running to start a second hand-over.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertNull(next());
    }

    @Test
    public void noAdAndBadImageUrlEachHandOver() {
        grant();
        start();
        assertHandedOver();
        // A value that is not a URL makes the fake SDK call onAdError; the second start reassigns
        // activity, so next() then reads the new one.
        System.setProperty("mobad.img", "not a url");
        start();
        assertHandedOver();
    }

    @Test
    public void allowedPermissionsHandOver() {
        start();
        // Both permissions are asked for in one request.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertFalse(activity.isFinishing()); // no ad fetched: with none set it would hand over
        grant();
        // grant() comes first, so the system already reports both permissions held when the reply
        // is handled.
        answerPermissions(PERMISSION_GRANTED);
        assertHandedOver();
    }

    @Test
    public void refusedPermissionsOpenSettingsAndHandOverOnceGranted() {
        start();
        // The refusal opens the app's settings page as the next started intent.
        answerPermissions(PERMISSION_DENIED);
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lanrodex.popstar", settings.getDataString());
        // Back from the settings without granting: it asks again.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // The request made again after returning from settings is the next started intent; it is
        // refused again, so settings open a second time.
        answerPermissions(PERMISSION_DENIED);
        settings = next();
        grant();
        // This time both permissions are held when settings returns, so the activity hands over
        // without another request.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertHandedOver();
    }
}
