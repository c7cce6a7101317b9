package com.draratro.snei.psnportal.model;

import android.os.AsyncTask;

import com.draratro.snei.psnportal.data.CategoryItem;
import com.draratro.snei.psnportal.settings.LoaderListener;
import com.draratro.snei.psnportal.settings.SettingsLoader;

import java.util.ArrayList;
import java.util.List;

public class Model {

    private final SettingsLoader mLoader;
    private final Evaluator mEvaluator;

    /**
     * Goes from not loaded to loaded or failed. Only addListener reads it, to replay the result to
     * late listeners.
     */
    private static final int STATE_NOT_LOADED = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_LOAD_FAILED = 3;
    private int mLoadingState = STATE_NOT_LOADED;

    private final List<ModelListener> mModelListeners;
    private CategoryItem mTopCategoryItem;

    public interface ModelListener {

        /**
         * Callback called when model has been loaded successfully.
         */
        void onModelLoaded();

        /**
         * Callback called when model could not be loaded.
         */
        void onModelLoadFailed();
    }

    /**
     * The listener list is a plain ArrayList; callbacks arrive on the main thread via
     * onPostExecute.
     */
    public Model(SettingsLoader loader, Evaluator evaluator) {
        mLoader = loader;
        mEvaluator = evaluator;
        mModelListeners = new ArrayList<ModelListener>();
    }

    /**
     * Loads model data and evaluates the items. When done successfully all listeners are notified.
     */
    public void load() {
        // Each call starts a new load and evaluation. The last one to finish overwrites the state
        // and top item.
        mLoader.load(new LoaderListener() {

            @Override
            public void onLoaded(CategoryItem topItem) {
                evaluateItems(topItem);
            }

            @Override
            public void onLoadingFailed() {
                mLoadingState = STATE_LOAD_FAILED;
                notifyOnLoadFailed();
            }

        });
    }

    /**
     * Adds model listener to be notified when model data has been loaded and items evaluated
     * successfully. If the model has already been loaded, or loading has failed, the listener is
     * called immediately.
     * 
     * @param listener the listener to be added
     */
    public void addListener(ModelListener listener) {
        // A listener that is already added is not added twice but still gets the immediate
        // callback below.
        if (!mModelListeners.contains(listener)) {
            mModelListeners.add(listener);
        }
        if (mLoadingState == STATE_LOAD_FAILED) {
            listener.onModelLoadFailed();
        } else if (mLoadingState == STATE_LOADED) {
            listener.onModelLoaded();
        }
    }

    /**
     * Removes given listener if it exists.
     * 
     * @param listener the listener to be removed
     */
    public void removeListener(ModelListener listener) {
        mModelListeners.remove(listener);
    }

    /**
     * 
     * @return null if not loaded yet or top item
     */
    public CategoryItem getRootCategory() {
        return mTopCategoryItem;
    }

    private void notifyOnLoaded() {
        for (ModelListener listener : mModelListeners) {
            listener.onModelLoaded();
        }
    }

    private void notifyOnLoadFailed() {
        for (ModelListener listener : mModelListeners) {
            listener.onModelLoadFailed();
        }
    }

    /**
     * Filtering queries the package manager for each app, so it runs in the background. State is
     * set only in onPostExecute.
     */
    private void evaluateItems(final CategoryItem topItem) {
        AsyncTask<Void, Void, CategoryItem> task = new AsyncTask<Void, Void, CategoryItem>() {

            @Override
            protected CategoryItem doInBackground(Void... arg) {
                CategoryItem item = null;
                // If topItem is null, the model still reports loaded, with a null root.
                if (topItem != null) {
                    item = mEvaluator.filterCategoryItem(topItem);
                }
                return item;
            }

            @Override
            protected void onPostExecute(CategoryItem result) {
                mLoadingState = STATE_LOADED;
                mTopCategoryItem = result;
                Model.this.notifyOnLoaded();
            }
        };
        task.execute();
    }
}
