/*
 * Reads an XML resource on a background thread and turns it into a tree of category and app items,
 * then reports the result to a LoaderListener from onPostExecute. The document must be a version 1
 * settings tag, then a content tag, then one category with id root. getCategoryItem and
 * getItemList recurse through nested categories, while getAppItem resolves an app's attributes
 * against this package's resources. Each parsing step consumes its own closing tag, so each caller
 * expects the parser to sit just past the element it asked for. Any error is logged and becomes a
 * failure callback.
 */
package com.draratro.snei.psnportal.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.draratro.snei.psnportal.data.AppItem;
import com.draratro.snei.psnportal.data.Categories;
import com.draratro.snei.psnportal.data.CategoryItem;
import com.draratro.snei.psnportal.data.Item;
import com.draratro.snei.psnportal.util.XLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads settings as {@link CategoryItem} object.
 *
 */
public class ResourceSettingsLoader implements SettingsLoader {

    private final static String CLAZZ = ResourceSettingsLoader.class.getSimpleName();

    private static final String SETTINGS_TAG = "settings";
    private static final String SETTINGS_ATTR_VERSION = "version";

    private static final int VERSION_ONE = 1;

    private static final String CONTENT_TAG = "content";
    private static final String CATEGORY_TAG = "category";
    private static final String APP_TAG = "app";

    private static final String ITEM_ATTR_ID = "id";
    private static final String APP_ATTR_PACKAGE = "package";
    /**
     * The attribute names a bool resource rather than holding a literal value; the flag comes from
     * looking that resource up.
     */
    private static final String APP_ATTR_OPEN_PLAY_RRO = "openPlayRroResId";
    private static final String APP_ATTR_PLAY_ICON = "playIconResId";
    private static final String APP_ATTR_PLAY_NAME = "playAppNameResId";

    private final Context mContext;

    private final int mXmlResId;

    /**
     * Package-private, so code outside this package obtains instances through SettingsFactory.
     */
    ResourceSettingsLoader(Context context, int xmlResId) {
        mContext = context;
        mXmlResId = xmlResId;
    }

    @Override
    public void load(final LoaderListener listener) {
        AsyncTask<Void, Void, CategoryItem> task = new AsyncTask<Void, Void, CategoryItem>() {

            @Override
            protected CategoryItem doInBackground(Void... params) {
                CategoryItem topItem = null;
                XmlResourceParser xmlParser = mContext.getResources().getXml(mXmlResId);
                try {
                    if (xmlParser != null) {
                        // XML should start over: <settings version="1"> or higher
                        // The START_DOCUMENT event is skipped if the parser reports one first.
                        int event = xmlParser.next();
                        if (event == XmlPullParser.START_DOCUMENT) {
                            event = xmlParser.next();
                        }

                        // The first element must be settings; anything else aborts with a
                        // FormatException that the catch below turns into a failure callback.
                        if (event != XmlPullParser.START_TAG
                                || !xmlParser.getName().equals(SETTINGS_TAG)) {
                            throw new FormatException("Expected <" + SETTINGS_TAG + "> tag");
                        }

                        // A missing version attribute yields the default -1, which the switch
                        // rejects through its default branch.
                        int version = xmlParser.getAttributeIntValue(null, SETTINGS_ATTR_VERSION,
                                -1);

                        switch (version) {
                            case VERSION_ONE:
                                // first should be content tag
                                if (XmlPullParser.START_TAG != xmlParser.next()
                                        || !xmlParser.getName().equals(CONTENT_TAG)) {
                                    throw new FormatException("Expected <" + CONTENT_TAG + "> tag");
                                }
                                // first must be category
                                if (XmlPullParser.START_TAG != xmlParser.next()
                                        || !xmlParser.getName().equals(CATEGORY_TAG)) {
                                    throw new FormatException("Expected <" + CATEGORY_TAG + "> tag");
                                }
                                // now collect all contained items
                                topItem = getCategoryItem(xmlParser, 0);
                                // expect root
                                if (!Categories.ROOT.equals(topItem.getId())) {
                                    throw new FormatException("Expected top element to be have id "
                                            + Categories.ROOT);
                                }
                                // absorb this last end tag element </content>
                                assertEndTag(xmlParser.next());
                                // expect we have absorbed the last element and bang on </settings>
                                assertEndTag(xmlParser.next());
                                break;
                            default:
                                throw new FormatException("Settings version not supported "
                                        + version);
                        }
                    } else {
                        throw new FormatException("XmlResourceParser object is null");
                    }
                } catch (Exception e) {
                    XLog.W.log(CLAZZ, "Failed parsing settings file", e);
                    // Reset because the root-id check and the trailing end-tag checks can throw
                    // after topItem is already set; a leftover value would be reported as success.
                    topItem = null;
                } finally {
                    if (xmlParser != null) {
                        xmlParser.close();
                    }
                }
                return topItem;
            }

            @Override
            protected void onPostExecute(CategoryItem result) {
                if (result != null) {
                    listener.onLoaded(result);
                } else {
                    listener.onLoadingFailed();
                }
            }
        };
        // Each call starts a new task and parses the resource again from the start.
        task.execute();
    }

    /**
     * Called with the parser on a category start tag. It reads child elements until the first
     * event that is not a start tag and numbers them from 0 in document order. For children app,
     * category, app the orders are 0, 1, 2, and the nested category's own children restart at 0.
     * An empty category yields an empty list; any other event ending the loop fails the end-tag
     * check.
     */
    private List<Item> getItemList(XmlPullParser xmlParser) throws XmlPullParserException, IOException,
            FormatException {
        List<Item> items = new ArrayList<Item>();
        int order = 0;
        int event = xmlParser.next();
        // Iterate over all following items. Stop if items are finished, e.g. </category> was found
        while (event == XmlPullParser.START_TAG) {
            String tagName = xmlParser.getName();
            if (APP_TAG.equals(tagName)) {
                // add and parse app item too
                items.add(getAppItem(xmlParser, order++));
            } else if (CATEGORY_TAG.equals(tagName)) {
                // add and parse sub category item too
                items.add(getCategoryItem(xmlParser, order++));
            } else {
                // An unknown tag anywhere in the tree aborts the whole load rather than skipping
                // that element.
                throw new FormatException("Unknown Item type");
            }
            event = xmlParser.next();
        }
        // absorb this last item which is </category> in fact
        assertEndTag(event);
        return items;
    }

    /**
     * Called on an app start tag. App elements must have no children, since the very next event
     * has to be their end tag. Names that do not resolve leave openPlay false and the resource ids
     * at 0.
     */
    private AppItem getAppItem(final XmlPullParser xmlParser, int order) throws FormatException,
            IOException, XmlPullParserException {
        String id = xmlParser.getAttributeValue(null, ITEM_ATTR_ID);
        String packageName = xmlParser.getAttributeValue(null, APP_ATTR_PACKAGE);
        String openPlayName = xmlParser.getAttributeValue(null, APP_ATTR_OPEN_PLAY_RRO);
        String playIconName = xmlParser.getAttributeValue(null, APP_ATTR_PLAY_ICON);
        String playNameName = xmlParser.getAttributeValue(null, APP_ATTR_PLAY_NAME);
        boolean openPlay = false;
        Resources res = mContext.getResources();
        String ownPackageName = mContext.getPackageName();
        if (!TextUtils.isEmpty(openPlayName)) {
            // getIdentifier returns 0 when the name is not found, so the check keeps getBoolean
            // from being called with an invalid id.
            int resId = res.getIdentifier(openPlayName, "bool", ownPackageName);
            if (resId > 0) {
                openPlay = res.getBoolean(resId);
            }
        }
        int playIcon = 0;
        if (!TextUtils.isEmpty(playIconName)) {
            playIcon = res.getIdentifier(playIconName, "drawable", ownPackageName);
        }
        int playName = 0;
        if (!TextUtils.isEmpty(playNameName)) {
            playName = res.getIdentifier(playNameName, "string", ownPackageName);
        }
        // END_TAG is absorbed
        assertEndTag(xmlParser.next());
        // id and package are checked only after the end tag is consumed; a missing one fails the
        // whole load.
        return new AppItem(assertNotNull("AppItem id missing", id), order, assertNotNull(
                "AppItem package missing", packageName), openPlay, playIcon, playName);
    }

    /**
     * The id is read before getItemList advances the parser, because attributes are only readable
     * while the parser sits on this start tag.
     */
    private CategoryItem getCategoryItem(XmlPullParser xmlParser, int order)
            throws XmlPullParserException, IOException, FormatException {
        String id = xmlParser.getAttributeValue(null, ITEM_ATTR_ID);
        // continue with all following items. List is finished when list ends with </category>
        List<Item> items = getItemList(xmlParser);
        // END_TAG is already absorbed by getItemList(...)
        return new CategoryItem(assertNotNull("CategoryItem id missing", id),
                order, items);
    }

    /**
     * Only null is rejected; the message becomes the FormatException text that appears in the
     * logged warning.
     */
    private String assertNotNull(String message, String id) throws FormatException {
        if (id == null) {
            throw new FormatException(message);
        }
        return id;
    }

    /**
     * Only the event type is checked, not which tag is closing.
     */
    private void assertEndTag(int event) throws FormatException {
        if (event != XmlPullParser.END_TAG) {
            throw new FormatException("End tag expected");
        }
    }

    /**
     * A private checked exception that signals malformed settings; the catch in doInBackground
     * absorbs it, so it never leaves this class.
     */
    private static class FormatException extends Exception {

        public FormatException(String s) {
            super(s);
        }
    }

}
