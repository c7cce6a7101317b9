/*
 * Drives the portal activity end to end under Robolectric through the Portal helper. Each test
 * installs launcher apps and launches the portal, then taps items or sends back, home, pause and
 * stop. It checks the scene components, the intents started, whether the activity finishes, and
 * the ordered data layer pushes. Every normal launch begins with three pushes: session start, the
 * content summary and the root screen, so most tests compare pushes only from index 3 onward.
 */
package com.draratro.snei.psnportal;

import static com.draratro.snei.psnportal.Portal.GOOGLE_PLAY;
import static com.draratro.snei.psnportal.Portal.pushes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String ONE = "com.example.one";
    private static final String TWO = "com.example.two";

    /**
     * Expected push texts, in the map form that Portal.pushes reads back from the log.
     */
    private static final String START = "{event=gagtm-start-session}";
    private static final String END = "{event=gagtm-end-session}";

    private static String screen(String name) {
        return "{event=gagtm-app-view, gagtm-screen-name=" + name + "}";
    }

    /**
     * A LEAVE event as the portal pushes it when it is left; the value field is fixed at 0 in
     * these expectations.
     */
    private static String leave(String action, String label) {
        return "{event=gagtm-event, gagtm-event-category=LEAVE, gagtm-event-action=" + action
                + ", gagtm-event-label=" + label + ", gagtm-event-value=0}";
    }

    @Test
    public void launchShowsInstalledAndOpenPlayAppsFromTheSourceBounds() {
        Portal.install(ONE, GOOGLE_PLAY);
        Portal portal = Portal.start(MainActivity.class);
        Component panel = portal.mainView().getParent();
        // Frames pass one at a time until the panel holds a second child. The checks below then
        // catch the opening while the panel is still small and near the launcher icon, before 500
        // ms bring it to rest.
        while (panel.getNbrChildren() == 1) {
            portal.pass(16);
        }
        // A snapshot grows from the launcher icon's centre (70, 430), at (-90, 195) in the scene.
        assertFalse(portal.mainView().isVisible());
        assertTrue(panel.getScaling() < 0.25f);
        assertTrue(panel.getX() < -60f && panel.getY() > 150f);
        portal.pass(500);

        List<Component> views = portal.categoryViews();
        assertEquals(1, views.size());
        assertEquals("root", views.get(0).getName());
        // Two items: the installed app and the open-play item, offered because Google Play is
        // installed.
        assertEquals(2, portal.items().size());
        // Centred, and just above the launcher icon: 400 - 235 (the scene's centre) - 200 / 2.
        assertEquals(0f, panel.getX(), 0f);
        assertEquals(65f, panel.getY(), 0f);
        assertTrue(portal.mainView().isVisible());
        // The content push lists the shown items joined by '|', and comes before the root screen
        // push.
        assertEquals(Arrays.asList(START, "{gagtm-psn-content=one|spotify-ogp-uninst}",
                screen("root")), pushes());
    }

    @Test
    public void aCategoryLeftEmptyIsNotShown() {
        // Without Google Play the open-play item is not offered, so its category holds nothing and
        // is left out; only the two installed apps appear.
        Portal.install(ONE, TWO);
        Portal portal = Portal.launch();

        assertEquals(2, portal.items().size());
        // Index 1 is the content push, right after the session start.
        assertEquals("{gagtm-psn-content=one|two}", pushes().get(1));
    }

    @Test
    public void withNothingToShowTheRootViewSaysSo() {
        // Nothing installed: the row holds a single label instead of buttons, and the content push
        // reads noc.
        Portal portal = Portal.launch();

        List<Component> items = portal.items();
        assertEquals(1, items.size());
        assertEquals("No content", ((Label) items.get(0)).getText().toString());
        assertEquals("{gagtm-psn-content=noc}", pushes().get(1));
    }

    /** The portal over settings that fail to load. */
    public static class BadSettingsActivity extends MainActivity {
        /**
         * Static so it can be set before Robolectric constructs the activity; it must be assigned
         * before launch.
         */
        static String sSettings;
        private Resources mResources;

        @Override
        public Resources getResources() {
            // Built once and cached, so every caller gets the same Resources, with sSettings
            // served as the settings XML.
            if (mResources == null) {
                mResources = Portal.withSettings(super.getResources(), sSettings);
            }
            return mResources;
        }
    }

    @Test
    public void settingsThatFailToLoadOpenAnEmptyPanel() {
        Portal.install(ONE);
        // These settings name version 2 and fail to load. The panel still opens, with one unnamed
        // category view and no items, and the screen push reads unk.
        BadSettingsActivity.sSettings =
                "<settings version=\"2\"><content><category id=\"root\"/></content></settings>";
        Portal portal = Portal.launch(BadSettingsActivity.class);

        List<Component> views = portal.categoryViews();
        assertEquals(1, views.size());
        assertNull(views.get(0).getName());
        assertEquals(0, portal.items().size());
        assertTrue(portal.mainView().isVisible());
        assertEquals(Arrays.asList(START, "{gagtm-psn-content=noc}", screen("unk")), pushes());
    }

    @Test
    public void tappingAnInstalledAppStartsItAndFinishes() {
        Portal.install(ONE, GOOGLE_PLAY);
        Portal portal = Portal.launch();
        Component item = portal.items().get(0);

        portal.tap(0);

        Intent started = shadowOf(portal.activity).getNextStartedActivity();
        assertEquals(ONE, started.getComponent().getPackageName());
        assertEquals(ONE + ".Main", started.getComponent().getClassName());
        // Flags must equal NEW_TASK exactly, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        // The source bounds handed to the started app match the tapped item's size, truncated to
        // int.
        Rect bounds = started.getSourceBounds();
        assertEquals((int) item.getWidth(), bounds.width());
        assertEquals((int) item.getHeight(), bounds.height());
        assertTrue(portal.activity.isFinishing());
        List<String> pushes = pushes();
        // The leave event comes before the screen push named after the launched app.
        assertEquals(Arrays.asList(leave("APPLAUNCHED", "one"), screen("one")),
                pushes.subList(3, pushes.size()));
    }

    @Test
    public void tappingAMissingOpenPlayAppOpensGooglePlay() {
        Portal.install(ONE, GOOGLE_PLAY);
        Portal portal = Portal.launch();
        // Item 1 is a category whose only item is the open-play app, which is not installed here.
        portal.tap(1);

        portal.tap(0);

        Intent started = shadowOf(portal.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The same ACTION_VIEW on the Play details URI that ActivityUtil.getGooglePlayIntent
        // builds. Only the NEW_TASK bit is checked, unlike the exact match for an installed app.
        assertEquals("market://details?id=com.spotify.music", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(portal.activity.isFinishing());
        List<String> pushes = pushes();
        assertEquals(Arrays.asList(screen("psm"), leave("GOOGLEPLAYLAUNCHED", "spotify"),
                screen("spotify-uninst")), pushes.subList(3, pushes.size()));
    }

    @Test
    public void aCategoryFlipsInAndBackFlipsBack() {
        Portal.install(ONE, GOOGLE_PLAY);
        Portal portal = Portal.launch();

        // The tap puts a new view on top of the stack. After the 400 ms that tap lets pass, its
        // flip has ended and its rotation is back to 0.
        portal.tap(1);

        List<Component> views = portal.categoryViews();
        assertEquals(2, views.size());
        Component psm = views.get(1);
        assertEquals("psm", psm.getName());
        assertEquals(0f, psm.getRotationX(), 0f);
        assertEquals(200f, psm.getChild(1).getWidth(), 0f);
        assertEquals(1, portal.items().size());

        // Back pops the top view; the activity keeps running, unlike a back at the root.
        portal.back();

        views = portal.categoryViews();
        assertEquals(1, views.size());
        assertEquals("root", views.get(0).getName());
        assertEquals(0f, views.get(0).getRotationX(), 0f);
        assertFalse(portal.activity.isFinishing());
        List<String> pushes = pushes();
        assertEquals(Arrays.asList(screen("psm"), screen("root")),
                pushes.subList(3, pushes.size()));
    }

    @Test
    public void backAtTheRootClosesThePanelThenFinishes() {
        Portal.install(ONE);
        Portal portal = Portal.launch();

        // Called directly, without the 400 ms that Portal.back lets pass, to show the activity is
        // not finished until the closing animation has run.
        portal.activity.onBackPressed();
        assertFalse(portal.activity.isFinishing());
        portal.pass(400);

        assertTrue(portal.activity.isFinishing());
        // The main view has been removed from the scene, and the BACK event carries an empty
        // label.
        assertNull(portal.mainView());
        List<String> pushes = pushes();
        assertEquals(Arrays.asList(leave("BACK", "")), pushes.subList(3, pushes.size()));
    }

    @Test
    public void backBeforeTheSceneIsCreatedFinishes() {
        // Only create and start: the activity is never resumed, so no scene exists and back
        // finishes at once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start()
                .get();

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeRemovesTheViewAndAPauseFinishes() {
        Portal.install(ONE);
        Portal portal = Portal.launch();

        // userLeaving stands for the home press. It removes the main view right away, while
        // finishing waits for the pause.
        portal.controller.userLeaving();
        assertNull(portal.mainView());
        portal.controller.pause();
        assertTrue(portal.activity.isFinishing());
        portal.controller.stop();

        List<String> pushes = pushes();
        // The leave reason is pushed before the session end.
        assertEquals(Arrays.asList(leave("USERLEAVEHINT", ""), END),
                pushes.subList(3, pushes.size()));
    }

    @Test
    public void aStopWithoutAReasonIsReportedAsOther() {
        Portal.install(ONE);
        Portal portal = Portal.launch();

        // No user-leave hint comes before the pause, so the leave is reported with action OTHER.
        portal.controller.pause().stop();

        List<String> pushes = pushes();
        assertEquals(Arrays.asList(leave("OTHER", ""), END), pushes.subList(3, pushes.size()));
    }

    /**
     * Makes isUserAMonkey report true in the test configured with this shadow.
     */
    @Implements(ActivityManager.class)
    public static class MonkeyActivityManager extends ShadowActivityManager {
        @Implementation
        protected static boolean isUserAMonkey() {
            return true;
        }
    }

    @Test
    @Config(shadows = MonkeyActivityManager.class)
    public void aMonkeyRunPushesNothing() {
        Portal.install(ONE, GOOGLE_PLAY);
        Portal portal = Portal.launch();
        portal.tap(1);
        portal.back();
        // Taps into the category, backs out and launches the installed app. The activity still
        // finishes, yet no push at all is recorded, not even the session start.
        portal.tap(0);

        assertTrue(portal.activity.isFinishing());
        assertEquals(Arrays.asList(), pushes());
    }
}
