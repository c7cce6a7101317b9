package com.velnenor.flix.util;

import java.util.ArrayList;

/**
 * Shared resource is a resource access concept. Usage example: a view that clients can acquire and
 * release for input event handing. When the resource is acquired by a client, the resource owner is
 * set and the view will only handle input events coming from that client.
 */
public class SharedResource {

  private Object mOwner;
  private ArrayList<Listener> mListeners;

  /**
   * Attempts to acquire the resource for the given client.
   *
   * @param client The client to acquire the resource as.
   * @return True if the given client is now the owner of the resource, false otherwise.
   */
  public boolean acquire(Object client) {
    boolean acquired = false;
    synchronized (this) {
      // Re-acquiring by the current owner returns true without notifying listeners again.
      if (mOwner == client) {
        // The resource is already acquired for the given client.
        return true;
      }
      // Only a free resource can be taken; another owner makes this return false.
      if (mOwner == null) {
        mOwner = client;
        acquired = true;
      }
    }
    // Listeners are notified outside the lock so they may call back into this resource.
    if (acquired) {
      int len = mListeners != null ? mListeners.size() : 0;
      for (int i = 0; i < len; i++) {
        mListeners.get(i).onResourceAcquired(client);
      }
    }
    return acquired;
  }

  public boolean release(Object client) {
    boolean released = false;
    synchronized (this) {
      // Only the current owner can release; any other client gets false and no notification.
      if (mOwner == client) {
        mOwner = null;
        released = true;
      }
    }
    if (released) {
      int len = mListeners != null ? mListeners.size() : 0;
      for (int i = 0; i < len; i++) {
        mListeners.get(i).onResourceReleased();
      }
    }
    return released;
  }

  /**
   * Checks if the resource is free (no owner).
   *
   * @return True if the resource has no owner, false otherwise
   */
  public synchronized boolean isFree() {
    return mOwner == null;
  }

  /**
   * Checks if the resource is available for the given client.
   *
   * @param client The client to check
   * @return True if the resource has no owner or the given client is the owner, false otherwise
   */
  public synchronized boolean isAvailableFor(Object client) {
    // True if the resource is free or already held by this client.
    return mOwner == null || mOwner == client;
  }

  /**
   * Checks if the given client is the owner.
   *
   * @param client The client to check
   * @return True if the given client is the owner, false otherwise
   */
  public synchronized boolean isOwnedBy(Object client) {
    return mOwner == client;
  }

  /**
   * Returns the client that owns the resource, or null if the resource is free.
   *
   * @return The owner or null if the resource is free
   */
  public synchronized Object getOwner() {
    return mOwner;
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

  public interface Listener {
    void onResourceAcquired(Object client);
    void onResourceReleased();
  }

}
