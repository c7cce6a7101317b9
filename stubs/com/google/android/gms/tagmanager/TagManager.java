/*
 * Stand-in for Google Tag Manager of Google Play services, which no registry here serves. It
 * holds one data layer per process, opens the default container resource that it is given and
 * sends nothing anywhere.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TagManager {

    static final String TAG = "TagManager";

    private static TagManager sInstance;

    private final Context mContext;

    private final DataLayer mDataLayer = new DataLayer();

    private boolean mVerboseLogging;

    private TagManager(Context context) {
        mContext = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TagManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setVerboseLoggingEnabled(boolean enable) {
        mVerboseLogging = enable;
    }

    public DataLayer getDataLayer() {
        return mDataLayer;
    }

    /**
     * Loads the default container from the raw resource; there is no network to prefer.
     */
    public void loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads only the raw resource and returns nothing; the real call also tries the network
        // and returns a pending result.
        try (InputStream in = mContext.getResources().openRawResource(defaultContainerResourceId)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.w(TAG, "Failed to read the default container of " + containerId, e);
        }
        String container = out.toString();
        Log.i(TAG, "Container " + containerId + " loaded from its default, " + container.length()
                + " characters");
        if (mVerboseLogging) {
            Log.v(TAG, container);
        }
    }
}
