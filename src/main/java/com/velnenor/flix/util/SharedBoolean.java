package com.velnenor.flix.util;

import java.util.ArrayList;

/**
 * This class helps with keeping track of one or more boolean variables, shared
 * by "clients". A classic use case is keeping track of what things possibly
 * should hide an object, when all things must agree on that the object should
 * be visible.<p>
 *
 * Example: The view should be visible unless the clients "A" and "B" both say
 * that it should be hidden. This is handled by letting "A" and "B" share a
 * variable which is either true or false depending on if the view should be
 * hidden or not.
 */
public class SharedBoolean {

    public static final int OR = 0;
    public static final int AND = 1;

    public static final int MODE_ONE_TRUE = OR;
    public static final int MODE_ALL_TRUE = AND;

    private final boolean mDefaultValue;
    private final int mMode;

    private Object[] mClients;
    private boolean[] mValues;
    private int mNbrClients;
    private boolean mCachedValue;
    private boolean mCached;
    private ArrayList<Listener> mListeners;

    public interface Listener {
        void onValueChanged(SharedBoolean caller, boolean value);
    }

    public SharedBoolean(int mode) {
        this(mode, false);
    }

    /**
     * Creates a new SharedBoolean.
     *
     * @param mode The mode of operation. Either MODE_ONE_TRUE or
     *            MODE_ALL_TRUE.
     * @param defaultValue The value of get() when there are no clients.
     */
    public SharedBoolean(int mode, boolean defaultValue) {
        this(mode, defaultValue, 4);
    }

    private SharedBoolean(int mode, boolean defaultValue, int initialCapacity) {
        mMode = mode;
        mDefaultValue = defaultValue;
        mClients = new Object[initialCapacity];
        mValues = new boolean[initialCapacity];
    }

    /**
     * Returns the value of this SharedBoolean, which takes all clients' values
     * into account. Will return the default value if there are no clients.
     */
    public synchronized boolean get() {
        boolean value;
        if (mNbrClients == 0) {
            value = mDefaultValue;
        } else if (mCached) {
            value = mCachedValue;
        } else {
            switch (mMode) {
            // Any mode other than OR or AND fails only when a value is first computed with at
            // least one client, not at construction.
            default:
                throw new IllegalStateException("Illegal composition mode");
            case MODE_ALL_TRUE:
                value = true;
                for (int i = 0; i < mNbrClients; i++) {
                    if (!mValues[i]) {
                        value = false;
                        break;
                    }
                }
                break;
            case MODE_ONE_TRUE:
                value = false;
                for (int i = 0; i < mNbrClients; i++) {
                    if (mValues[i]) {
                        value = true;
                        break;
                    }
                }
                break;
            }

            mCachedValue = value;
            mCached = true;
        }
        return value;
    }

    /**
     * Returns the value of a single client.
     */
    public synchronized boolean get(Object client) {
        for (int i = 0; i < mNbrClients; i++) {
            // Clients match by identity or equals, so null is a valid client key.
            if (client == mClients[i]
                    || ((client != null) && client.equals(mClients[i]))) {
                return mValues[i];
            }
        }
        throw new IllegalStateException("Client not found");
    }

    /**
     * Sets the value of the anonymous (null) client, adding it if it is not
     * registered yet.
     *
     * @return the resulting value of this SharedBoolean.
     */
    public boolean set(boolean value) {
        return set(null, value);
    }

    public boolean set(Object client, boolean value) {
        boolean notif = (mListeners != null);
        boolean prevValue = false, result;
        synchronized (this) {
            mCached = false;
            // The previous value is only computed when someone listens, and listeners are called
            // outside the lock.
            if (notif) {
                prevValue = get();
            }
            boolean found = false;
            for (int i = 0; i < mNbrClients; i++) {
                if (client == mClients[i]
                        || ((client != null) && client.equals(mClients[i]))) {
                    mValues[i] = value;
                    found = true;
                    break;
                }
            }
            if (!found) {
                ensureCapacity(mNbrClients + 1);
                mClients[mNbrClients] = client;
                mValues[mNbrClients] = value;
                mNbrClients++;
            }
            // The get() for the previous value may have cached it, so the cache is cleared again.
            mCached = false;
            result = get();
        }
        if (notif) {
            return notifyListeners(result, prevValue);
        } else {
            return result;
        }
    }

    /**
     * Sets the value of all clients to the same value.
     */
    public void setAll(boolean value) {
        boolean notif = (mListeners != null);
        boolean prevValue = false;
        synchronized (this) {
            if (mNbrClients == 0) {
                throw new IllegalStateException(
                        "SharedBoolean does not have any clients yet.");
            }
            if (notif) {
                prevValue = get();
            }
            mCached = false;
            for (int i = 0; i < mNbrClients; i++) {
                mValues[i] = value;
            }
        }
        if (notif) {
            // Listeners get the assigned value, which equals the combined result in both modes
            // since every client now holds it.
            notifyListeners(value, prevValue);
        }
    }

    /**
     * Sets the value of this SharedBoolean for this client, adding the client
     * if it is not registered yet.
     *
     * @return {@code true} if this SharedBoolean's value changed.
     */
    public synchronized boolean setAndCompare(Object client, boolean value) {
        // Runs under this object's lock, so set's listener calls also run while it is held.
        boolean cur = get();
        set(client, value);
        return cur != get();
    }

    /**
     * Unsets the default client. Will throw an exception if the client could
     * not be found.
     *
     * @return the value of the client before unsetting it.
     */
    public synchronized boolean unset() {
        return unset(null);
    }

    /**
     * Unsets the client. Will throw an exception if the client could not be
     * found.
     *
     * @return the value of the client before unsetting it.
     */
    public synchronized boolean unset(Object client) {
        for (int i = (mNbrClients - 1); i >= 0; i--) {
            // Like get and set this matches equal clients too.
            if (client == mClients[i] || (client != null && client.equals(mClients[i]))) {
                boolean v = mValues[i];
                // Later entries shift down one place to keep the client array packed in insertion
                // order.
                if (i < (mNbrClients - 1)) {
                    System.arraycopy(
                            mClients, i + 1, mClients, i, mNbrClients - (i + 1));
                    System.arraycopy(
                            mValues, i + 1, mValues, i, mNbrClients - (i + 1));
                }
                mNbrClients--;
                // The freed slot is cleared so the array does not keep the client reachable.
                mClients[mNbrClients] = null;
                mValues[mNbrClients] = false;
                mCached = false;
                return v;
            }
        }
        throw new IllegalStateException("Client not found");
    }

    /**
     * Removes all clients.
     */
    public synchronized void unsetAll() {
        for (int i = 0; i < mNbrClients; i++) {
            mClients[i] = null;
            mValues[i] = false;
        }
        // The cache is not cleared here, but get returns the default while the count is zero and
        // set clears the cache before any new value is read.
        mNbrClients = 0;
    }

    /**
     * Returns the number of clients controlling this SharedBoolean.
     */
    public synchronized int getNbrClients() {
        return mNbrClients;
    }

    /**
     * Returns the client with the given index. Will throw an exception if there
     * is no such client.
     */
    public synchronized Object getClient(int index) {
        if (index < 0 || index >= mNbrClients) {
            throw new IllegalStateException("SharedBoolean does not have "
                    + index + " clients.");
        }
        return mClients[index];
    }

    private synchronized void ensureCapacity(int minCapacity) {
        int oldCapacity = mClients.length;
        if (minCapacity > oldCapacity) {
            // Grows by half plus three so small arrays still gain room; e.g. 4 becomes 9.
            int newCapacity = Math.max(minCapacity, (oldCapacity * 3) / 2 + 3);
            Object[] oldClients = mClients;
            boolean[] oldValues = mValues;
            mClients = new Object[newCapacity];
            mValues = new boolean[newCapacity];
            System.arraycopy(oldClients, 0, mClients, 0, mNbrClients);
            System.arraycopy(oldValues, 0, mValues, 0, mNbrClients);
        }
    }

    public void addListener(Listener listener) {
        // The listener list is not guarded by the lock, so listeners should be added and removed
        // on one thread.
        if (mListeners == null) {
            mListeners = new ArrayList<Listener>();
        }
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    private boolean notifyListeners(boolean newValue, boolean prevValue) {
        // Listeners hear only about actual changes of the combined value.
        if (mListeners != null && newValue != prevValue) {
            int n = mListeners.size();
            for (int i = 0; i < n; i++) {
                mListeners.get(i).onValueChanged(this, newValue);
            }
        }
        return newValue;
    }

}
