/*
 * Checks how ResourceSettingsLoader parses the settings XML into a tree of CategoryItem and
 * AppItem. One test reads a full tree and checks ids, order, packages and resource lookups; the
 * other feeds malformed documents and expects each one to fail. The settings resource is replaced
 * with inline XML through Portal.withSettings, and load waits on the main looper for the
 * listener's answer.
 */
package com.draratro.snei.psnportal.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import com.draratro.snei.psnportal.Portal;
import com.draratro.snei.psnportal.R;
import com.draratro.snei.psnportal.data.AppItem;
import com.draratro.snei.psnportal.data.CategoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceSettingsLoaderTest {

    /** Loads the settings; null when the loader reports a failure. */
    private static CategoryItem load(final String settings) throws InterruptedException {
        // Wraps the application so the loader gets the inline XML whenever it asks for
        // R.xml.settings.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return Portal.withSettings(super.getResources(), settings);
            }
        };
        // One-element arrays let the anonymous listener write results that load reads back after
        // the wait.
        final CategoryItem[] loaded = new CategoryItem[1];
        final boolean[] done = new boolean[1];
        new ResourceSettingsLoader(context, R.xml.settings).load(new LoaderListener() {
            @Override
            public void onLoaded(CategoryItem topItem) {
                loaded[0] = topItem;
                done[0] = true;
            }

            @Override
            public void onLoadingFailed() {
                done[0] = true;
            }
        });
        // The loader answers through the main looper, so each round sleeps 5 ms and then idles
        // that looper; 1000 rounds allow at least five seconds.
        for (int i = 0; i < 1000 && !done[0]; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test on a timeout, rather than letting it pass as a null, failed load.
        assertTrue(done[0]);
        // Null when onLoadingFailed was called, since only onLoaded sets it.
        return loaded[0];
    }

    @Test
    public void readsOrderAndResourceNames() throws Exception {
        // No whitespace between tags, since the parser over inline XML follows aapt, which drops
        // it.
        CategoryItem root = load("<settings version=\"1\"><content><category id=\"root\">"
                + "<app id=\"a\" package=\"com.example.a\" openPlayRroResId=\"nothing\"/>"
                + "<category id=\"psm\"><app id=\"s\" package=\"com.spotify.music\""
                + " openPlayRroResId=\"config_spotifyOpenPlay\" playIconResId=\"spotify_icon\""
                + " playAppNameResId=\"spotify_app_name\"/></category>"
                + "<app id=\"b\" package=\"com.example.b\"/>"
                + "</category></content></settings>");

        assertEquals("root", root.getId());
        assertEquals(3, root.getItems().size());
        AppItem a = (AppItem) root.getItems().get(0);
        // An openPlayRroResId naming no resource leaves the app not open-play, and its play icon
        // stays INVALID_RESOURCE_ID.
        assertFalse(a.isOpenPlay());
        assertEquals(AppItem.INVALID_RESOURCE_ID, a.getPlayIconResId());
        CategoryItem psm = (CategoryItem) root.getItems().get(1);
        // Order is the position among the parent's items: the category is second, at 1, and app b
        // third, at 2.
        assertEquals(1, psm.getOrder());
        AppItem s = (AppItem) psm.getItems().get(0);
        assertEquals("com.spotify.music", s.getPackageName());
        assertTrue(s.isOpenPlay());
        // playIconResId and playAppNameResId hold resource names, resolved to the drawable and the
        // string of that name.
        assertEquals(R.drawable.spotify_icon, s.getPlayIconResId());
        assertEquals(R.string.spotify_app_name, s.getPlayAppNameResId());
        assertEquals(2, root.getItems().get(2).getOrder());
    }

    @Test
    public void malformedSettingsFailToLoad() throws Exception {
        // In turn: no settings root, no version, no content element, an app directly under
        // content, and a top category not named root. Then a category without id, an app without
        // package, an unknown element, an app nested in an app, and two top categories.
        String[] malformed = {
            "<content/>",
            "<settings><content><category id=\"root\"/></content></settings>",
            "<settings version=\"1\"><category id=\"root\"/></settings>",
            "<settings version=\"1\"><content><app id=\"a\" package=\"p\"/></content></settings>",
            "<settings version=\"1\"><content><category id=\"top\"/></content></settings>",
            "<settings version=\"1\"><content><category/></content></settings>",
            "<settings version=\"1\"><content><category id=\"root\"><app id=\"a\"/>"
                    + "</category></content></settings>",
            "<settings version=\"1\"><content><category id=\"root\"><link id=\"a\"/>"
                    + "</category></content></settings>",
            "<settings version=\"1\"><content><category id=\"root\"><app id=\"a\" package=\"p\">"
                    + "<app id=\"b\" package=\"q\"/></app></category></content></settings>",
            "<settings version=\"1\"><content><category id=\"root\"/><category id=\"root\"/>"
                    + "</content></settings>",
        };
        for (String settings : malformed) {
            // The XML is the assertion message, so a failure names the case that loaded.
            assertNull(settings, load(settings));
        }
    }
}
