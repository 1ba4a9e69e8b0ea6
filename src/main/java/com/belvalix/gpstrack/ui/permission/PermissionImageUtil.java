/*
 * Builds the ordered, step-by-step guide images for the current device. Each vendor method returns
 * a new list of PermissionBean entries. Each entry pairs a relative image path under
 * keep_live/<vendor>/ with a short Chinese caption. getImagePath asks PermissionTools which vendor
 * predicate holds, testing them in a fixed order, and copies the first match's list into a fresh
 * result. No state is shared; every call rebuilds its lists from constants, so callers may modify
 * what they receive.
 */
package com.belvalix.gpstrack.ui.permission;

import com.belvalix.gpstrack.ui.bean.PermissionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helper with no fields; the paths are plain strings and nothing here checks them against
 * existing files.
 */
public class PermissionImageUtil {

    public static List<PermissionBean> getHuaweiImagePath() {
        // Entry order follows the numeric suffix of each file name, guide-1 first, so callers
        // receive the steps in that sequence.
        List<PermissionBean> listPathTitle = new ArrayList<>();
        listPathTitle.add(new PermissionBean("keep_live/huawei/huawei-guide-1.jpg", "应用启动管理"));
        listPathTitle.add(new PermissionBean("keep_live/huawei/huawei-guide-2.jpg", "关闭赛客开关"));
        // One caption may describe more than one action; this third step names two settings joined
        // by the Chinese enumeration comma.
        listPathTitle.add(new PermissionBean("keep_live/huawei/huawei-guide-3.jpg", "打开运行自启动、允许后台活动"));
        return listPathTitle;
    }

    public static List<PermissionBean> getXiaomiImagePath() {
        List<PermissionBean> listPathTitle = new ArrayList<>();
        listPathTitle.add(new PermissionBean("keep_live/xiaomi/xiaomi-guide-1.jpg", "应用管理"));
        listPathTitle.add(new PermissionBean("keep_live/xiaomi/xiaomi-guide-2.jpg", "权限"));
        listPathTitle.add(new PermissionBean("keep_live/xiaomi/xiaomi-guide-3.jpg", "自启动管理"));
        listPathTitle.add(new PermissionBean("keep_live/xiaomi/xiaomi-guide-4.jpg", "允许赛客自启动"));
        return listPathTitle;
    }

    public static List<PermissionBean> getOppoImagePath() {
        List<PermissionBean> listPathTitle = new ArrayList<>();
        listPathTitle.add(new PermissionBean("keep_live/oppo/oppo-guide-1.jpg", "权限隐私"));
        listPathTitle.add(new PermissionBean("keep_live/oppo/oppo-guide-2.jpg", "自启动管理"));
        listPathTitle.add(new PermissionBean("keep_live/oppo/oppo-guide-3.jpg", "允许赛客自启动"));
        return listPathTitle;
    }

    public static List<PermissionBean> getVivoImagePath() {
        List<PermissionBean> listPathTitle = new ArrayList<>();
        listPathTitle.add(new PermissionBean("keep_live/vivo/vivo-guide-1.jpg", "应用管理"));
        listPathTitle.add(new PermissionBean("keep_live/vivo/vivo-guide-2.jpg", "权限管理"));
        listPathTitle.add(new PermissionBean("keep_live/vivo/vivo-guide-3.jpg", "自启动"));
        listPathTitle.add(new PermissionBean("keep_live/vivo/vivo-guide-4.jpg", "允许赛客自启动"));
        return listPathTitle;
    }

    public static List<PermissionBean> getMeizuImagePath() {
        List<PermissionBean> listPathTitle = new ArrayList<>();
        listPathTitle.add(new PermissionBean("keep_live/meizu/meizu-guide-1.jpg", "权限管理"));
        listPathTitle.add(new PermissionBean("keep_live/meizu/meizu-guide-2.jpg", "后台管理"));
        listPathTitle.add(new PermissionBean("keep_live/meizu/meizu-guide-3.jpg", "点击赛客"));
        listPathTitle.add(new PermissionBean("keep_live/meizu/meizu-guide-4.jpg", "允许后台运行"));
        return listPathTitle;
    }

    public static List<PermissionBean> getOneplusImagePath() {
        List<PermissionBean> listPathTitle = new ArrayList<>();
        // Six entries, tied with getSamsungImagePath for the longest list. The blank lines only
        // group them as 1, 2–3 and 4–6 and have no effect on the list.
        listPathTitle.add(new PermissionBean("keep_live/oneplus/oneplus-guide-1.jpg", "电池"));

        listPathTitle.add(new PermissionBean("keep_live/oneplus/oneplus-guide-2.jpg", "后台限制"));
        listPathTitle.add(new PermissionBean("keep_live/oneplus/oneplus-guide-3.jpg", "取消后台限制"));

        listPathTitle.add(new PermissionBean("keep_live/oneplus/oneplus-guide-4.jpg", "电池优化"));
        listPathTitle.add(new PermissionBean("keep_live/oneplus/oneplus-guide-5.jpg", "点击赛客"));
        listPathTitle.add(new PermissionBean("keep_live/oneplus/oneplus-guide-6.jpg", "选择不优化"));
        return listPathTitle;
    }

    public static List<PermissionBean> getSamsungImagePath() {
        List<PermissionBean> listPathTitle = new ArrayList<>();
        // Entries 5 and 6 begin a separate battery pair after the four start-up steps, all in one
        // list.
        listPathTitle.add(new PermissionBean("keep_live/samsung/samsung-guide-1.jpg", "自行运行应用程序"));
        listPathTitle.add(new PermissionBean("keep_live/samsung/samsung-guide-2.jpg", "管理自动运行"));
        listPathTitle.add(new PermissionBean("keep_live/samsung/samsung-guide-3.jpg", "选择赛客"));
        listPathTitle.add(new PermissionBean("keep_live/samsung/samsung-guide-4.jpg", "允许赛客自启动"));
        listPathTitle.add(new PermissionBean("keep_live/samsung/samsung-guide-5.jpg", "电池"));
        listPathTitle.add(new PermissionBean("keep_live/samsung/samsung-guide-6.jpg", "关闭电池使用时间优化器"));
        return listPathTitle;
    }

    public static List<PermissionBean> getLetvImagePath() {
        List<PermissionBean> listPathTitle = new ArrayList<>();
        // Returns a single step, so a caller paging through steps gets a one-element list here,
        // versus six from getOneplusImagePath.
        listPathTitle.add(new PermissionBean("keep_live/letv/letv-guide-1.jpg", "允许赛客自启动"));
        return listPathTitle;
    }

    public static List<PermissionBean> getSmartisanImagePath() {
        List<PermissionBean> listPathTitle = new ArrayList<>();
        listPathTitle.add(new PermissionBean("keep_live/smartisan/smartisan-guide-1.jpg", "应用管理"));
        listPathTitle.add(new PermissionBean("keep_live/smartisan/smartisan-guide-2.jpg", "权限管理"));
        listPathTitle.add(new PermissionBean("keep_live/smartisan/smartisan-guide-3.jpg", "按应用管理"));
        listPathTitle.add(new PermissionBean("keep_live/smartisan/smartisan-guide-4.jpg", "应用自启动"));
        listPathTitle.add(new PermissionBean("keep_live/smartisan/smartisan-guide-5.jpg", "允许应用自启动"));
        return listPathTitle;
    }

    /**
     * Three steps, each under the keep_live/google/ folder, added in suffix order 1 to 3.
     */
    public static List<PermissionBean> getGoogleImagePath() {
        List<PermissionBean> listPathTitle = new ArrayList<>();
        listPathTitle.add(new PermissionBean("keep_live/google/google-guide-1.jpg", "电池"));
        listPathTitle.add(new PermissionBean("keep_live/google/google-guide-2.jpg", "允许后台活动"));
        listPathTitle.add(new PermissionBean("keep_live/google/google-guide-3.jpg", "取消限制"));
        return listPathTitle;
    }


    /**
     * Fills a new ArrayList via addAll from at most one vendor method, so the size is 0, 1, 3, 4,
     * 5 or 6 depending on which branch runs.
     */
    public static List<PermissionBean> getImagePath() {
        List<PermissionBean> mPathTitle = new ArrayList<>();
        // The checks run top to bottom and stop at the first true predicate. If a device satisfied
        // both isHuawei and isGoogle, only the Huawei steps would be returned, so reordering these
        // branches changes which guide such a device gets.
        if (PermissionTools.isHuawei()) {
            mPathTitle.addAll(getHuaweiImagePath());
        } else if (PermissionTools.isXiaomi()) {
            mPathTitle.addAll(getXiaomiImagePath());
        } else if (PermissionTools.isOPPO()) {
            mPathTitle.addAll(getOppoImagePath());
        } else if (PermissionTools.isVIVO()) {
            mPathTitle.addAll(getVivoImagePath());
        } else if (PermissionTools.isMeizu()) {
            mPathTitle.addAll(getMeizuImagePath());
        } else if (PermissionTools.isOneplus()) {
            mPathTitle.addAll(getOneplusImagePath());
        } else if (PermissionTools.isSamsung()) {
            mPathTitle.addAll(getSamsungImagePath());
        } else if (PermissionTools.isLeTV()) {
            mPathTitle.addAll(getLetvImagePath());
        } else if (PermissionTools.isSmartisan()) {
            mPathTitle.addAll(getSmartisanImagePath());
        } else if (PermissionTools.isGoogle()) {
            mPathTitle.addAll(getGoogleImagePath());
        }
        // When no branch runs, this is an empty list rather than null, so callers must handle zero
        // steps.
        return mPathTitle;
    }
}
