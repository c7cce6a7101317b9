package com.velnenor.flix.util;

import java.util.ArrayList;

/**
 * SharedFloat is a wrapper for a floating point value, which is a calculated composition of multiple
 * clients.
 */
public class SharedFloat {

  /**
   * Minimum value mode.
   */
  public static final int MODE_MIN = 0;

  /**
   * Maximum value mode.
   */
  public static final int MODE_MAX = 1;

  /**
   * Average value mode.
   */
  public static final int MODE_AVERAGE = 3;

  /**
   * Multiplicative
   */
  public static final int MODE_MULTIPLY = 4;

  /**
   * Inverse multiplicative
   */
  public static final int MODE_INVERSE_MULTIPLY = 5;

  private final int mMode;
  private float[] mValues;
  private Object[] mClients;
  private ArrayList<Listener> mListeners;
  private int mNbrClients;
  private float mCachedValue;
  private boolean mCached;
  private final float mDefaultValue;

  public SharedFloat(int mode) {
    this(mode, 0);
  }

  public SharedFloat(int mode, float defaultValue) {
    this(mode, defaultValue, 4);
  }

  private SharedFloat(int mode, float defaultValue, int capacity) {
    mMode = mode;
    mDefaultValue = defaultValue;
    mClients = new Object[capacity];
    mValues = new float[capacity];
  }

  /**
   * Returns the current composited value.
   *
   * @return The composited value
   */
  public synchronized float get() {
    float val;
    if (mNbrClients == 0) {
      val = mDefaultValue;
    } else if (mCached) {
      val = mCachedValue;
    } else {
      switch (mMode) {
        case MODE_MIN:
          val = Float.POSITIVE_INFINITY;
          for (int i = 0; i < mNbrClients; i++) {
            float clientVal = mValues[i];
            if (clientVal < val) {
              val = clientVal;
            }
          }
          break;
        case MODE_MAX:
          val = Float.NEGATIVE_INFINITY;
          for (int i = 0; i < mNbrClients; i++) {
            float clientVal = mValues[i];
            if (clientVal > val) {
              val = clientVal;
            }
          }
          break;
        case MODE_AVERAGE:
          val = 0;
          for (int i = 0; i < mNbrClients; i++) {
            val += mValues[i];
          }
          // Average of all client values; the zero-client case never reaches here, so the division
          // is never by zero.
          val /= mNbrClients;
          break;
        case MODE_MULTIPLY:
          val = 1;
          for (int i = 0; i < mNbrClients; i++) {
            val *= mValues[i];
          }
          break;
        case MODE_INVERSE_MULTIPLY:
          // Combines as 1 - product of (1 - v), e.g. 0.5 and 0.5 give 1 - 0.25 = 0.75.
          val = 1;
          for (int i = 0; i < mNbrClients; i++) {
            val *= (1 - mValues[i]);
          }
          val = 1-val;
          break;
        default:
          throw new IllegalStateException("Illegal composition mode");
      }

      mCachedValue = val;
      mCached = true;
    }
    return val;
  }

  /**
   * Get the value for a client.
   *
   * @param client The client to get the value for
   * @return The value for the given client
   */
  public synchronized float get(Object client) {
    for (int i = 0; i < mNbrClients; i++) {
      // Clients match by identity or equals(); a null client is the default client.
      if (client == mClients[i] || (client != null && client.equals(mClients[i]))) {
        return mValues[i];
      }
    }
    throw new IllegalStateException("Client not found");
  }

  /**
   * Set a value for the default client.
   *
   * @param val Float value to set for given client
   * @return The composited value
   */
  public float set(float val) {
    return set(null, val);
  }


  /**
   * Set a value for the given client.
   *
   * @param client The client to set the value for
   * @param val Float value to set for given client
   * @return The composited value
   */
  public float set(Object client, float val) {
    boolean broadcast = mListeners != null;
    float prevVal = 0;
    synchronized (this) {
      // Cleared first so the get() below recomputes rather than returning the old cached value.
      mCached = false;
      if (broadcast) {
        // Previous composite is read before the change so listeners are only told when the value
        // actually differs.
        prevVal = get();
      }
      boolean foundClient = false;
      for (int i = 0; i < mNbrClients; i++) {
        if (client == mClients[i] || (client != null && client.equals(mClients[i]))) {
          mValues[i] = val;
          foundClient = true;
          break;
        }
      }
      if (!foundClient) {
        // Not found, add as new client.
        ensureCapacity(mNbrClients + 1);
        mClients[mNbrClients] = client;
        mValues[mNbrClients] = val;
        mNbrClients++;
      }
      // Recomputes and re-caches the composite, which is also the return value. The get() for
      // the previous value may have cached it, so the cache is cleared again.
      mCached = false;
      val = get(); // Prepare return value (must be done even if not broadcasting).
    }
    if (broadcast) {
      // Listeners run outside the lock, so a listener may call back into this object.
      val = notifyListeners(val, prevVal);
    }
    return val;
  }

  /**
   * Set a new value for all clients.
   *
   * @param val The value to set
   */
  public void setAll(float val) {
    boolean broadcast = mListeners != null;
    float prevVal = 0;
    synchronized (this) {
      if (mNbrClients == 0) {
        // setAll only overwrites existing clients and never adds one, so it needs at least one.
        throw new IllegalStateException("SharedBoolean does not have any clients yet.");
      }
      if (broadcast) {
        prevVal = get();
      }
      // The cache is left intact until after prevVal is read, unlike set().
      mCached = false;
      for (int i = 0; i < mNbrClients; i++) {
        mValues[i] = val;
      }
    }
    if (broadcast) {
      notifyListeners(val, prevVal);
    }
  }

  /**
   * Removes the default client.
   *
   * @return The value the removed client had
   */
  public synchronized float unset() {
    return unset(null);
  }

  /**
   * Removes a client.
   *
   * @param client The client to remove
   * @return The value the removed client had
   */
  public synchronized float unset(Object client) {
    // Like set(), unset clears mCached, so get() computes the composite of the remaining clients.
    mCached = false;
    for (int i = mNbrClients-1; i >= 0; i--) {
      // Removal matches equal clients too, like get(Object) and set().
      if (client == mClients[i] || (client != null && client.equals(mClients[i]))) {
        float val = mValues[i];
        int nextIndex = i + 1;
        if (nextIndex < mNbrClients) {
          System.arraycopy(mClients, nextIndex, mClients, i, mNbrClients - nextIndex);
          System.arraycopy(mValues, nextIndex, mValues, i, mNbrClients - nextIndex);
        }
        mNbrClients--;
        // Clearing the freed slot drops the reference to the removed client.
        mClients[mNbrClients] = null;
        mValues[mNbrClients] = 0;
        return val;
      }
    }
    throw new IllegalStateException("Client not found");
  }

  /**
   * Removes all clients. The composited value will return to its default value.
   */
  public synchronized void unsetAll() {
    for (int i = 0; i < mNbrClients; i++) {
      mClients[i] = null;
      mValues[i] = 0;
    }
    // With zero clients get() returns the default value regardless of the cache.
    mNbrClients = 0;
  }

  public synchronized int getNbrClients() {
    return mNbrClients;
  }

  public synchronized Object getClient(int index) {
    if (index < 0 || index >= mNbrClients) {
      throw new IllegalStateException("SharedFloat does not have " + index + " clients.");
    }
    return mClients[index];
  }

  private void ensureCapacity(int newCapacity) {
    int arrCapacity = mClients.length;
    if (newCapacity > arrCapacity) {
      // Grows by at least half plus three, e.g. capacity 4 becomes 9.
      newCapacity = Math.max(newCapacity, (arrCapacity * 3) / 2 + 3);

      Object[] tempClients = mClients;
      float[] tempValues = mValues;

      mClients = new Object[newCapacity];
      mValues = new float[newCapacity];

      System.arraycopy(tempClients, 0, mClients, 0, mNbrClients);
      System.arraycopy(tempValues, 0, mValues, 0, mNbrClients);
    }
  }

  public void addListener(Listener listener) {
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

  private float notifyListeners(float newValue, float prevValue) {
    if (mListeners != null) {
      // Exact float comparison; any change, however small, notifies.
      if (newValue != prevValue) {
        int nbrListeners = mListeners.size();
        for (int i = 0; i < nbrListeners; i++) {
          mListeners.get(i).onValueChanged(this, newValue);
        }
      }
    }
    return newValue;
  }

  public interface Listener {

    /**
     * Called when the composited value has changed.
     *
     * @param sharedFloat The instance of this listener.
     * @param newValue The current composited value.
     */
    public void onValueChanged(SharedFloat sharedFloat, float newValue);

  }

}
