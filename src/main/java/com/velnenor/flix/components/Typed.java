package com.velnenor.flix.components;

/**
 * This is a holder for typed Group and Component variants. The private constructor prevents
 * instances.
 */
public class Typed {

    private Typed() {}

    /**
     * A type checked group class assuring that the contained components are
     * subclasses of &lt;T&gt;. If null is set as type class, the group will be
     * non-typed, i.e. it does not do the typecheck.
     *
     * @param <T> The component type to check for
     *
     */
    public static class Group<T extends com.velnenor.flix.components.Component> extends com.velnenor.flix.components.Group {

	private Class<T> mType;
        private ComponentIterator<T> mFastTypedIterator;

	/**
	 * Makes a group of a type.
	 *
	 * @param scene the scene this component shall belong to
	 * @param type the type class
	 */
	public Group(Scene scene, Class<T> type) {
	    super(scene);
	    mType = type;
	}

	/*
	 * (non-Javadoc)
	 * @see com.velnenor.flix.components.Group#addChild(com.velnenor.flix.components.Component)
	 */
	@Override
	public void addChild(com.velnenor.flix.components.Component newChild) {
	    if (newChild == null) {
		// This throws IllegalArgumentException, while Typed.Component throws NullPointerException
		// for the same case.
		throw new IllegalArgumentException("Cannot add a null child.");
	    }
	    // With a null type, any non-null child is accepted.
	    if (mType != null && !mType.isInstance(newChild)) {
		throw new IllegalArgumentException("Only items of type " + mType.getName()
			+ " may be added to this group");
	    }
	    super.addChild(newChild);
	}

	/*
	 * (non-Javadoc)
	 * @see com.velnenor.flix.components.Group#addChildAt(int, com.velnenor.flix.components.Component)
	 */
	@Override
	public void addChildAt(int index, com.velnenor.flix.components.Component newChild) {
	    if (newChild == null) {
		throw new IllegalArgumentException("Cannot add a null child.");
	    }
	    if (mType != null && !mType.isInstance(newChild)) {
		throw new IllegalArgumentException("Only items of type " + mType.getName()
			+ " may be added to this group");
	    }
	    super.addChildAt(index, newChild);
	}

	/*
	 * (non-Javadoc)
	 * @see com.velnenor.flix.components.Group#removeChildAt(int)
	 */
	@Override
	public T removeChildAt(int index) {
	    // These casts are unchecked. They hold only because every add and replace goes through
	    // the checked paths here.
	    return (T)super.removeChildAt(index);
	}

	/*
	 * (non-Javadoc)
	 * @see com.velnenor.flix.components.Group#replaceChildAt(int, com.velnenor.flix.components.Component)
	 */
	@Override
	public T replaceChildAt(int index, com.velnenor.flix.components.Component with) {
	    if (mType != null && !mType.isInstance(with)) {
		throw new IllegalArgumentException("Only items of type " + mType.getName()
			+ " may be added to this group");
	    }
	    return (T)super.replaceChildAt(index, with);
	}

	/*
	 * (non-Javadoc)
	 * @see com.velnenor.flix.components.Group#getChild(int)
	 */
	@Override
	public T getChild(int index) {
	    return (T)super.getChild(index);
	}

	@Override
        public void setFastIteration(boolean allowRecursive) {
	    super.setFastIteration(allowRecursive);
	    // A single typed iterator is kept only when fast iteration is allowed. It is shared, so
	    // nested or concurrent use of iteratorTyped on the same group interferes.
	    mFastTypedIterator = allowRecursive ? new ComponentIterator<T>() : null;
	}

	/**
	 * Get a type safe iterator returning items of the given type of the group.
	 * @return The iterator of type <T>.
	 */
	public ComponentIterator<T> iteratorTyped() {
	    // Reuse the fast iterator when fast iteration is enabled.
	    if (mFastTypedIterator != null) {
		// The shared iterator is reset on each call, which invalidates any iteration still using
		// it.
		mFastTypedIterator.reset();
		return mFastTypedIterator;
	    } else {
	        return new ComponentIterator<T>();
	    }
	}

    }

    /**
     * A type checked component class assuring that the contained components are
     * subclasses of &lt;T&gt;. If null is set as type class, the component will be
     * non-typed, i.e. it does not do the typecheck. This version of the typed
     * component shows {@link #iteratorTyped()} for an iterator returning the
     * components of the type given.
     *
     * @param <T> The component type to check for
     *
     */
    public static class Component<T extends com.velnenor.flix.components.Component> extends com.velnenor.flix.components.Component {

	private Class<T> mType;
	private ComponentIterator<T> mFastTypedIterator;

	/**
	 * Makes a component of a type.
	 *
	 * @param scene the scene this component shall belong to
	 * @param type the type class
	 */
	public Component(Scene scene, Class<T> type) {
	    super(scene);
	    mType = type;
	}

	/*
	 * (non-Javadoc)
	 * @see com.velnenor.flix.components.Component#addChild(com.velnenor.flix.components.Component)
	 */
	@Override
	public void addChild(com.velnenor.flix.components.Component newChild) {
	    if (newChild == null) {
		// A null child is rejected with NullPointerException, unlike Typed.Group.
		throw new NullPointerException("Cannot add a null child.");
	    }
	    if (mType != null && !mType.isInstance(newChild)) {
		throw new IllegalArgumentException("Only items of type " + mType.getName()
			+ " may be added to this component");
	    }
	    super.addChild(newChild);
	}

	/*
	 * (non-Javadoc)
	 * @see com.velnenor.flix.components.Component#addChildAt(int, com.velnenor.flix.components.Component)
	 */
	@Override
	public void addChildAt(int index, com.velnenor.flix.components.Component newChild) {
	    if (newChild == null) {
		throw new NullPointerException("Cannot add a null child.");
	    }
	    if (mType != null && !mType.isInstance(newChild)) {
		throw new IllegalArgumentException("Only items of type " + mType.getName()
			+ " may be added to this component");
	    }
	    super.addChildAt(index, newChild);
	}

	/*
	 * (non-Javadoc)
	 * @see com.velnenor.flix.components.Component#removeChildAt(int)
	 */
	@Override
	public T removeChildAt(int index) {
	    return (T)super.removeChildAt(index);
	}

	/*
	 * (non-Javadoc)
	 * @see com.velnenor.flix.components.Component#replaceChildAt(int, com.velnenor.flix.components.Component)
	 */
	@Override
	public T replaceChildAt(int index, com.velnenor.flix.components.Component with) {
	    if (mType != null && !mType.isInstance(with)) {
		throw new IllegalArgumentException("Only items of type " + mType.getName()
			+ " may be added to this component");
	    }
	    return (T)super.replaceChildAt(index, with);
	}

	/*
	 * (non-Javadoc)
	 * @see com.velnenor.flix.components.Component#getChild(int)
	 */
	@Override
	public T getChild(int index) {
	    return (T)super.getChild(index);
	}

	@Override
        public void setFastIteration(boolean allowRecursive) {
	    super.setFastIteration(allowRecursive);
	    // Just as in Typed.Group, one shared iterator is reused while fast iteration is on, and it
	    // is null otherwise.
	    mFastTypedIterator = allowRecursive ? new ComponentIterator<T>() : null;
	}

	/**
	 * Get a type safe iterator returning items of the given type of the component.
	 *
	 * @return The iterator of type <T>.
	 */
	public ComponentIterator<T> iteratorTyped() {
	    // Reuse the fast iterator when fast iteration is enabled.
	    if (mFastTypedIterator != null) {
		// Resetting restarts any iteration in progress on this shared instance.
		mFastTypedIterator.reset();
		return mFastTypedIterator;
	    } else {
		return new ComponentIterator<T>();
	    }
	}
    }
}
