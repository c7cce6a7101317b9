package com.velnenor.flix.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Is meant to be used to pool objects that may otherwise be garbage collected.
 * Typically used to pool small objects which are created often in heavy processes, such as during
 * rendering.
 * <p>
 * The way the object pool should be used is simple:
 * <ul>
 *     <li>Create an object pool of the desired type.</li>
 *     <li>Call <i>obtain</i> to get an object.</li>
 *     <li>Call <i>recycle</i> when the object is no longer in use.</li>
 * </ul>
 * <pre>
 *     // Create
 *     mObjectPool = ObjectPool.create(Rect.class);
 *     ...
 *     // Obtain
 *     Rect rect = mObjectPool.obtain();
 *     ...
 *     // Recycle
 *     mObjectPool.recycle(rect);
 * </pre>
 *
 * @param <T> Type of object.
 */
public abstract class ObjectPool<T> {

	/**
	 * The list also serves as the lock for obtain and recycle.
	 */
	protected final List<T> mPool;
	protected final int mMaxSize;

	/**
	 * Constructor. Defaults to a pool size of Integer.MAX_VALUE.
	 */
	public ObjectPool() {
		// Integer.MAX_VALUE means the pool size is effectively unbounded.
		this(Integer.MAX_VALUE);
	}

	/**
	 * Constructor with defined maximum pool size.
	 *
	 * @param maxSize Maximum number of objects that can exist in the pool at a time.
	 */
	public ObjectPool(int maxSize) {
		mMaxSize = maxSize;
		mPool = new ArrayList<T>();
	}

	/**
	 * Called to create any missing objects, if the pool is empty.
	 *
	 * @return New object of the object pool's type.
	 */
	protected abstract T newInstance();

	/**
	 * Obtain an object from the pool. <b>Note: The object may have to be specifically
	 * initialized/reset before use!</b>
	 *
	 * @return Object instance.
	 */
	public final T obtain() {
		T object;
		synchronized (mPool) {
			if (!mPool.isEmpty()) {
				// Taking from the end avoids shifting the list and returns the most recently
				// recycled object.
				object = mPool.remove(mPool.size() - 1);
				return object;
			}
		}
		// Created outside the lock, so slow construction does not block other threads.
		object = newInstance();
		return object;
	}

	/**
	 * Recycle an object, returning it to the pool.
	 *
	 * @param object Object to recycle.
	 * @throws java.lang.IllegalArgumentException if the object to recycle is null.
	 */
	public final void recycle(T object) {
		if (object == null) {
			throw new IllegalArgumentException("Cannot recycle null objects.");
		}
		synchronized (mPool) {
			// At capacity the object is dropped and left to garbage collection. A maxSize of 0 or
			// less disables pooling.
			if (mPool.size() < mMaxSize) {
				mPool.add(object);

			}
		}
	}

	/**
	 * Creates an object pool that creates new objects through the no-argument
	 * constructor of the specified class.
	 *
	 * @param objectClass The class of the object.
	 * @return The ObjectPool.
	 */
	public static <T> ObjectPool<T> create(final Class<T> objectClass) {
		return create(objectClass, Integer.MAX_VALUE);
	}

	/**
	 * Creates an object pool that creates new objects through the no-argument
	 * constructor of the specified class.
	 *
	 * @param objectClass The class of the object.
	 * @param maxNumberOfObjects The maximum number of objects in the pool.
	 * @return The ObjectPool.
	 */
	public static <T> ObjectPool<T> create(final Class<T> objectClass, int maxNumberOfObjects) {
		return new ObjectPool<T>(maxNumberOfObjects) {
			@Override
			protected T newInstance() {
				try {
					// Class.newInstance needs an accessible no-argument constructor. Any failure
					// is wrapped in a RuntimeException.
					return objectClass.newInstance();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
	}
}
