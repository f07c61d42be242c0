/*
 * Boots the app's launcher activity under Robolectric, found from the package's launch intent, and
 * lets it run for up to ten simulated seconds. It prints the skip button's text each second and
 * finally the activity it started, if any. Every requested permission is granted first, so the run
 * follows the path of a start where permission was already given.
 */
package com.lanrodex.comm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.lanrodex.popstar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric, its host here: mvn -q test -Dtest=Launch [-Dmobad.img=URLs]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The runtime permissions were granted at an earlier start.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The launch intent comes from the manifest's launcher entry, so the run follows whichever
        // activity the manifest names rather than a fixed class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Each pass moves the main looper's clock on by one second so that delayed posted work
        // runs; the loop stops early once the activity finishes.
        for (int second = 0; second < 10 && !activity.isFinishing(); second++) {
            // The launched activity must have a close_bn TextView, or this cast fails.
            System.out.println("skip button: " + ((TextView) activity.findViewById(R.id.close_bn)).getText());
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("hands over to " + (next == null ? "nothing" : next.getComponent().getClassName()));
    }
}
