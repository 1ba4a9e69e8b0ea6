/*
 * Detects the device vendor from Build.BRAND and Build.MANUFACTURER and opens settings screens for
 * battery optimization, overlay permission and background start. Vendor screens are tried as
 * package/class pairs, and the first one that resolves is opened. If none resolves, the app's
 * details screen opens instead. The two request codes identify the results of the battery and
 * overlay screens in onActivityResult.
 */
package com.belvalix.gpstrack.ui.permission;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.Locale;

/**
 * Vendor detection and shortcuts to the battery, overlay and background-run settings screens.
 */
public class PermissionTools {
    public static final int REQUEST_CODE_BATTERY_OPTIMIZATIONS = 1111;
    public static final int REQUEST_CODE_FLOATING_WINDOW = 2222;

    public static boolean isHuawei() { return isVendor("huawei", "honor"); }
    public static boolean isXiaomi() { return isVendor("xiaomi"); }
    public static boolean isOPPO() { return isVendor("oppo"); }
    public static boolean isVIVO() { return isVendor("vivo"); }
    public static boolean isMeizu() { return isVendor("meizu"); }
    public static boolean isOneplus() { return isVendor("oneplus"); }
    public static boolean isSamsung() { return isVendor("samsung"); }
    public static boolean isLeTV() { return isVendor("letv", "leeco"); }
    public static boolean isSmartisan() { return isVendor("smartisan"); }
    public static boolean isGoogle() { return isVendor("google"); }

    /**
     * Both fields are lowercased with Locale.ROOT to avoid locale-specific case rules, then
     * compared exactly. For example, BRAND "HONOR" becomes "honor" and matches isHuawei, and a
     * brand of "Redmi" still matches isXiaomi if MANUFACTURER is "Xiaomi".
     */
    private static boolean isVendor(String... names) {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        for (String name : names) {
            if (brand.equals(name) || manufacturer.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Battery optimization (Doze) starts with API 23, so older devices count as already
        // exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as not exempt.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void requestIgnoreBatteryOptimizations(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                packageUri(activity)), REQUEST_CODE_BATTERY_OPTIMIZATIONS);
    }

    public static void requestFloatingWindow(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                packageUri(activity)), REQUEST_CODE_FLOATING_WINDOW);
    }

    /**
     * The MIUI hidden-apps screen receives this app's package name and label as extras.
     */
    public static void permissionMiui(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
        intent.putExtra("package_name", activity.getPackageName());
        intent.putExtra("package_label", activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        start(activity, intent);
    }

    /**
     * Two vivo screens are tried in order, and the app details screen opens if neither exists.
     */
    public static void permissionVivi(Activity activity) {
        startFirst(activity,
                "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager",
                "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
    }

    /**
     * The vendor checks run in a fixed order and the first match wins. Brands without a branch
     * here, such as Google, fall through to the app details screen.
     */
    public static void gotoBackGroundSetting(Activity activity) {
        if (isHuawei()) {
            startFirst(activity,
                    "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                    "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        } else if (isXiaomi()) {
            startFirst(activity, "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (isOPPO()) {
            startFirst(activity,
                    "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity",
                    "com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity",
                    "com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
        } else if (isVIVO()) {
            permissionVivi(activity);
        } else if (isMeizu()) {
            startFirst(activity, "com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity");
        } else if (isSamsung()) {
            startFirst(activity,
                    "com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity",
                    "com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity");
        } else if (isLeTV()) {
            startFirst(activity, "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
        } else if (isOneplus()) {
            startFirst(activity, "com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity");
        } else {
            // With no pairs the loop never runs, so this opens the app details screen.
            startFirst(activity);
        }
    }

    /**
     * Takes package/class pairs and opens the first one that resolves, else the app details screen.
     */
    private static void startFirst(Activity activity, String... components) {
        // Steps through the array two at a time. With 4 strings i is 0 and then 2; with 3 strings
        // only i = 0 runs, and the extra string is ignored.
        for (int i = 0; i + 1 < components.length; i += 2) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(components[i], components[i + 1]));
            // Checking resolveActivity first skips screens that are not installed, so
            // startActivity is not called on a missing component.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                return;
            }
        }
        openAppDetails(activity);
    }

    private static void start(Activity activity, Intent intent) {
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            openAppDetails(activity);
        }
    }

    private static void openAppDetails(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri(activity)));
    }

    /**
     * The "package:" URI names this app to the settings screens.
     */
    private static Uri packageUri(Context context) {
        return Uri.parse("package:" + context.getPackageName());
    }
}
