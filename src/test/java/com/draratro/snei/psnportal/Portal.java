package com.draratro.snei.psnportal;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Xml;
import android.view.ViewGroup;

import com.velnenor.flix.SceneView;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.Component;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the device's part for the portal under Robolectric: installs apps, launches MainActivity
 * as the launcher does, lets time pass while the scene draws, and reads the scene.
 */
public final class Portal {

    /**
     * Must match the Play Store package the app looks for. Installing it makes Google Play
     * available.
     */
    static final String GOOGLE_PLAY = "com.android.vending";

    /** The launcher icon that the portal opens from, in display pixels. */
    static final Rect SOURCE_BOUNDS = new Rect(40, 400, 100, 460);

    /**
     * One frame at about 60 fps. pass rounds up to whole frames, so pass(20) steps 32 ms.
     */
    private static final long FRAME_MS = 16;

    final ActivityController<? extends MainActivity> controller;
    final MainActivity activity;
    final SceneView sceneView;

    private Portal(ActivityController<? extends MainActivity> controller) {
        this.controller = controller;
        activity = controller.get();
        // The scene view is taken to be the first child of the content view.
        sceneView = (SceneView) ((ViewGroup) activity.findViewById(android.R.id.content))
                .getChildAt(0);
    }

    /** Registers a launcher activity for each package. */
    static void install(String... packageNames) {
        ShadowPackageManager pm = shadowOf(
                RuntimeEnvironment.getApplication().getPackageManager());
        for (String packageName : packageNames) {
            // The ".Main" class name is what the launch tests expect in the started intent.
            ComponentName activity = new ComponentName(packageName, packageName + ".Main");
            pm.addActivityIfNotPresent(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // The MAIN and LAUNCHER filter is what ActivityUtil.getLaunchActivityForPackage
            // queries.
            pm.addIntentFilterForActivity(activity, filter);
        }
    }

    /** Launches the portal from the launcher icon and waits until its open animation ends. */
    static Portal launch() {
        return launch(MainActivity.class);
    }

    static Portal launch(Class<? extends MainActivity> activityClass) {
        Portal portal = start(activityClass);
        portal.pass(500);
        return portal;
    }

    /** Launches the portal from the launcher icon; returns once the root view is loaded. */
    static Portal start(Class<? extends MainActivity> activityClass) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setSourceBounds(SOURCE_BOUNDS);
        // Frames come only when time is let pass, so that no animation runs ahead.
        ShadowChoreographer.setPaused(true);
        // setup runs the activity through create, start and resume.
        Portal portal = new Portal(Robolectric.buildActivity(activityClass, intent).setup());
        portal.awaitLoaded();
        return portal;
    }

    /** Steps the clock a frame at a time, the scene's tasks running and the scene drawn. */
    void pass(long ms) {
        for (long t = 0; t < ms; t += FRAME_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            // Drawn only once laid out, since a bitmap with a zero size throws.
            if (sceneView.getWidth() > 0 && sceneView.getHeight() > 0) {
                sceneView.draw(new Canvas(Bitmap.createBitmap(sceneView.getWidth(),
                        sceneView.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** The settings load and the evaluation run in the background; waits for both. */
    private void awaitLoaded() {
        // Uses the wall clock because the background threads are not driven by the paused looper.
        // It gives up after 10 s without failing, and the test's asserts then fail.
        long end = System.currentTimeMillis() + 10000;
        while (categoryViews().isEmpty() && System.currentTimeMillis() < end) {
            pass(FRAME_MS);
            try {
                // Gives the background threads time to run between frames.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** MainView, or null once it has been removed. */
    Component mainView() {
        // Scene id 1 is taken to be MainView.
        return sceneView.getScene().findById(1);
    }

    /** The stack of category views, the top one last. */
    List<Component> categoryViews() {
        List<Component> views = new ArrayList<Component>();
        Component mainView = mainView();
        // Before loading ends, MainView has no children and the list is empty.
        if (mainView != null && mainView.getNbrChildren() > 0) {
            Component container = mainView.getChild(0);
            for (int i = 0; i < container.getNbrChildren(); i++) {
                views.add(container.getChild(i));
            }
        }
        return views;
    }

    /** The components in the item row of the top category view. */
    List<Component> items() {
        List<Component> views = categoryViews();
        // Child 2 of a category view is taken to be the item row. An empty view stack throws here.
        Component row = views.get(views.size() - 1).getChild(2);
        List<Component> items = new ArrayList<Component>();
        for (int i = 0; i < row.getNbrChildren(); i++) {
            items.add(row.getChild(i));
        }
        return items;
    }

    /** Taps an item as its Button does on a touch: press, release, click. */
    void tap(int index) {
        Button item = (Button) items().get(index);
        item.press(0, 0);
        item.release(0, 0);
        item.click(0, 0);
        // 400 ms lets the tap's animation and any activity start run.
        pass(400);
    }

    void back() {
        activity.onBackPressed();
        pass(400);
    }

    /** What the app pushed to the Tag Manager data layer, in order. */
    public static List<String> pushes() {
        List<String> pushes = new ArrayList<String>();
        // Only lines under the TagManager tag that start with "push " count, and the rest of each
        // line is kept.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TagManager")) {
            if (item.msg.startsWith("push ")) {
                pushes.add(item.msg.substring("push ".length()));
            }
        }
        return pushes;
    }

    /** One line a component: class, name, size, position and visibility, children indented. */
    static String tree(Component component) {
        StringBuilder sb = new StringBuilder();
        tree(component, "", sb);
        return sb.toString();
    }

    private static void tree(Component c, String indent, StringBuilder sb) {
        Class<?> type = c.getClass();
        // An anonymous class has an empty simple name, so its superclass names it instead.
        while (type.isAnonymousClass()) {
            type = type.getSuperclass();
        }
        sb.append(indent).append(type.getSimpleName()).append(" name=").append(c.getName())
                .append(" size=").append(c.getWidth()).append('x').append(c.getHeight())
                .append(" position=").append(c.getX()).append(',').append(c.getY())
                .append(" visible=").append(c.isVisible()).append('\n');
        for (int i = 0; i < c.getNbrChildren(); i++) {
            tree(c.getChild(i), indent + "  ", sb);
        }
    }

    /**
     * The resources, but with the given XML as the settings.
     */
    public static Resources withSettings(Resources base, final String settings) {
        return new Resources(base.getAssets(), base.getDisplayMetrics(),
                base.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                // Only the settings resource is replaced. Every other XML resource comes from
                // base.
                return id == R.xml.settings ? parserOver(settings) : super.getXml(id);
            }
        };
    }

    /**
     * A resource parser over plain XML, as aapt compiles it: write no whitespace between tags,
     * since aapt drops it.
     */
    private static XmlResourceParser parserOver(String xml) {
        final XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return (XmlResourceParser) Proxy.newProxyInstance(Portal.class.getClassLoader(),
                new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) -> {
                    // XmlPullParser has no getAttributeIntValue, so it is answered here. A missing
                    // attribute gives the default, args[2], and a value that is not a number
                    // throws NumberFormatException.
                    if (method.getName().equals("getAttributeIntValue")) {
                        String value = parser.getAttributeValue((String) args[0],
                                (String) args[1]);
                        return value == null ? args[2] : Integer.valueOf(value);
                    }
                    // XmlPullParser has no close, so closing does nothing.
                    if (method.getName().equals("close")) {
                        return null;
                    }
                    // A method that XmlPullParser lacks throws here. The loader can use only
                    // getAttributeIntValue, close and the pull-parser methods.
                    Method target = XmlPullParser.class.getMethod(method.getName(),
                            method.getParameterTypes());
                    try {
                        return target.invoke(parser, args);
                    } catch (InvocationTargetException e) {
                        // Unwrapped so the loader sees the parser's own exception, such as
                        // XmlPullParserException.
                        throw e.getCause();
                    }
                });
    }
}
