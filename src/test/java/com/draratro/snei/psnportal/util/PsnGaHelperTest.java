/*
 * Tests the GA push helper by calling its push methods on apps, categories and leave reasons, then
 * comparing the list returned by pushes() with the expected strings in call order. The first test
 * checks how items become content and screen names: install state, the openPlay flag, empty
 * categories and null items. The second test changes the device's GA setting and re-reads it
 * before each step, then checks that nothing is pushed while the setting is 0.
 */
package com.draratro.snei.psnportal.util;

import static com.draratro.snei.psnportal.Portal.pushes;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import com.draratro.snei.psnportal.data.AppItem;
import com.draratro.snei.psnportal.data.CategoryItem;
import com.draratro.snei.psnportal.data.Item;
import com.velnenor.gagtmhelper.GaGtmSystemSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PsnGaHelperTest {

    /**
     * Robolectric's application context, which supplies the content resolver used by the second
     * test.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Builds an app item whose package name is "com.example." plus the id, with the open-Play flag
     * and the installed state given by the caller.
     */
    private static AppItem app(String id, boolean openPlay, boolean installed) {
        AppItem item = new AppItem(id, 0, "com.example." + id, openPlay, 0, 0);
        item.setIsInstalled(installed);
        return item;
    }

    @Test
    public void pushesFollowTheRules() {
        // Sub-category "psm" holds b (open-Play, installed) and c (open-Play, not installed), so
        // both install suffixes show up in the expected content.
        CategoryItem sub = new CategoryItem("psm", 1, Arrays.<Item>asList(
                app("b", true, true), app("c", true, false)));
        // Root holds a, then the sub-category, then d. Apps a and d have no open-Play flag, so
        // they show as bare ids.
        CategoryItem root = new CategoryItem("root", 0, Arrays.<Item>asList(
                app("a", false, true), sub, app("d", false, true)));

        // Expected "a|b-ogp-inst|c-ogp-uninst|d": the sub-category's apps are flattened in order
        // between a and d. Only open-Play apps carry "-ogp-" and an install suffix.
        PsnGaHelper.pushGaContent(mContext, root);
        // A category with no items gives the value "noc".
        PsnGaHelper.pushGaContent(mContext, new CategoryItem("root", 0, new ArrayList<Item>()));
        // A category's screen name is its id, here "psm".
        PsnGaHelper.pushScreenFromItem(mContext, sub);
        // A null item gives the screen name "unk".
        PsnGaHelper.pushScreenFromItem(mContext, (Item) null);
        // With the extra flag true, the uninstalled app c gives the screen name "c-uninst".
        PsnGaHelper.pushScreenFromItem(mContext, app("c", true, false), true);
        // Passing false with an installed app gives the APPLAUNCHED action, with the app id "a" as
        // the label.
        PsnGaHelper.pushLeaveReasonApp(mContext, app("a", false, true), false);
        // A null app with true gives GOOGLEPLAYLAUNCHED with an empty label.
        PsnGaHelper.pushLeaveReasonApp(mContext, null, true);
        PsnGaHelper.pushLeaveReason(mContext, PsnGaHelper.LEAVE_ACTION_BACK);

        // The order of the list must match the order of the calls above, one entry per push.
        assertEquals(Arrays.asList(
                "{gagtm-psn-content=a|b-ogp-inst|c-ogp-uninst|d}",
                "{gagtm-psn-content=noc}",
                "{event=gagtm-app-view, gagtm-screen-name=psm}",
                "{event=gagtm-app-view, gagtm-screen-name=unk}",
                "{event=gagtm-app-view, gagtm-screen-name=c-uninst}",
                "{event=gagtm-event, gagtm-event-category=LEAVE, gagtm-event-action=APPLAUNCHED,"
                        + " gagtm-event-label=a, gagtm-event-value=0}",
                "{event=gagtm-event, gagtm-event-category=LEAVE,"
                        + " gagtm-event-action=GOOGLEPLAYLAUNCHED, gagtm-event-label=,"
                        + " gagtm-event-value=0}",
                "{event=gagtm-event, gagtm-event-category=LEAVE, gagtm-event-action=BACK,"
                        + " gagtm-event-label=, gagtm-event-value=0}"), pushes());
    }

    @Test
    public void nothingIsPushedWhileTheDeviceDisablesGa() {
        // Each write to the setting is followed by readAndSetGaEnabled, which this test uses to
        // make the helper pick up the new value.
        Settings.System.putInt(mContext.getContentResolver(), GaGtmSystemSetting.GA_ENABLED, 0);
        PsnGaHelper.readAndSetGaEnabled(mContext);
        // While the setting is 0, neither the session start nor the leave reason may appear in the
        // pushes.
        PsnGaHelper.startSession(mContext);
        PsnGaHelper.pushLeaveReason(mContext, PsnGaHelper.LEAVE_ACTION_OTHER);

        Settings.System.putInt(mContext.getContentResolver(), GaGtmSystemSetting.GA_ENABLED, 1);
        PsnGaHelper.readAndSetGaEnabled(mContext);
        // Once the setting is back to 1, the end of the session is the only push expected.
        PsnGaHelper.endSession(mContext);

        assertEquals(Arrays.asList("{event=gagtm-end-session}"), pushes());
    }
}
