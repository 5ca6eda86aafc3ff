/*
 * Tests the excluded-apps screen against three fake launcher apps and a saved list that holds one
 * uninstalled entry. The screen loads through an AsyncTask run inline, lists the saved apps first
 * and marks them, and writes back a list with the uninstalled entry removed. Taps toggle rows and
 * rewrite the saved JSON, and that saved list is what ShakeUpState.isExcludedAppInForeground
 * checks.
 */
package com.bravonex.shaketounlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bravonex.shaketounlock.funtion.ShakeUpState;
import com.bravonex.shaketounlock.model.ApplicationInfoToShow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ManagerAppsActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        // AsyncTask work runs on the calling thread, so the list is filled once the main looper
        // idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The apps are installed in reverse of the expected order, so the order checked below
        // comes from the screen and not from installation.
        installLauncherApp("gamma", "g.app");
        installLauncherApp("Beta", "b.app");
        installLauncherApp("alpha", "a.app");
    }

    @Test
    public void listsSavedFirstPrunesUninstalledAndSavesTaps() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the activity reads both entries at start. "gone.app" is
        // never installed.
        context.getSharedPreferences("data_app", Context.MODE_PRIVATE).edit().putString("apps_list2",
                "[{\"name\":\"Gone\",\"packageName\":\"gone.app\"},{\"name\":\"Beta\",\"packageName\":\"b.app\"}]").commit();

        ShakeUpState state = ShakeUpState.getInstance(context);
        ManagerAppsActivity activity = Robolectric.setupActivity(ManagerAppsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.manage_app_listview);
        // Beta is saved, so it is marked and listed first. The three fakes are followed by the
        // app's own launcher entries.
        assertEquals("Beta* alpha gamma " + context.getString(R.string.lock_label) + " " + context.getString(R.string.app_name),
                shown(list.getAdapter()));
        // The uninstalled entry is dropped from storage once the list loads.
        assertEquals("[{\"name\":\"Beta\",\"packageName\":\"b.app\"}]", saved());

        // Row 1 is alpha, and tapping it appends it after Beta in the saved list.
        shadowOf(list).performItemClick(1);
        assertEquals("[{\"name\":\"Beta\",\"packageName\":\"b.app\"},{\"name\":\"alpha\",\"packageName\":\"a.app\"}]", saved());
        TestSupport.setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // a.app becomes the latest-used app one second ago, and with usage access allowed it now
        // counts as an excluded app in the foreground.
        TestSupport.foreground("a.app", 1000);
        assertTrue(state.isExcludedAppInForeground());
        // Tapping rows 0 and 1 again deselects both apps.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        assertEquals("", saved());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Joins the row names with spaces and adds a star to each selected row.
     */
    private static String shown(ListAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ApplicationInfoToShow app = (ApplicationInfoToShow) adapter.getItem(i);
            names.append(i > 0 ? " " : "").append(app.getName()).append(app.isSelected() ? "*" : "");
        }
        return names.toString();
    }

    private static String saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data_app", Context.MODE_PRIVATE)
                .getString("apps_list2", null);
    }

    /**
     * Registers a package and a launcher ResolveInfo for ACTION_MAIN with CATEGORY_LAUNCHER, so a
     * query for launcher apps finds it under the given label.
     */
    static void installLauncherApp(String label, String packageName) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.nonLocalizedLabel = label;
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = packageInfo.applicationInfo;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
    }
}
