package com.velnenor.flix.components;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.velnenor.flix.components.modifiers.ComponentModifier;
import com.velnenor.flix.debug.FlixConfiguration;
import com.velnenor.flix.debug.FlixUsageWarnings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Iterating a component yields only its direct children, in list order, through ComponentIterator;
 * descendants are not visited.
 */
@SuppressLint("WrongCall")
public class Component implements Iterable<Component> {

    public static final int NO_POSITION = 0x80000000;
    public static final int NONE = -1;

    /**
     * Anchor fractions used with the pivot and getPointX/getPointY: 0 is the left or top edge of
     * the outer box, 1 the right or bottom edge, 0.5 the middle. With pivot 0.5 and width 100,
     * getPointX(RIGHT) is 50.
     */
    public static final float LEFT = 0.0f;
    public static final float RIGHT = 1.0f;
    public static final float TOP = 0.0f;
    public static final float BOTTOM = 1.0f;
    public static final float CENTER = 0.5f;

    public static final float UNCHANGED = 1e-45f;

    /**
     * Projection modes for setCameraProjection. Only PROJECTION_3D creates a Camera; draw compares
     * mProjection with PROJECTION_2D to decide whether children are drawn flat after the component
     * itself went through the camera.
     */
    public static final int PROJECTION_DEFAULT = 0;
    public static final int PROJECTION_2D = 2;
    public static final int PROJECTION_3D = 3;

    /**
     * Boxes measured by getWidth(int), getHeight(int) and the edge variants of
     * getPointX/getPointY: EDGE_OUTER is the content plus padding, EDGE_OWN is mWidth and mHeight
     * alone, and EDGE_INNER is the content minus the inner margin.
     */
    public static final int EDGE_OUTER = 0;
    public static final int EDGE_OWN = 1;
    public static final int EDGE_INNER = 2;

    /**
     * When true, draw snaps every component to whole pixels, whatever mDrawOnSubPixels says; while
     * false, only components with sub-pixel drawing turned off are snapped.
     */
    protected static final boolean DRAW_ONLY_ON_INTEGER_POSITIONS = false;
    protected static final boolean AUTO_PREPARE_FOR_DRAWING = false;

    /**
     * Factors between a paint's 0 to 255 alpha and the 0 to 1 alpha used by setAlpha and getAlpha;
     * for example 128 * ARGB_TO_FLOAT is about 0.502.
     */
    public static final float ARGB_TO_FLOAT = 1f / 255f;
    public static final float FLOAT_TO_ARGB = 255.0f;
    /**
     * Half of ARGB_TO_FLOAT. setAlpha maps anything below it to 0 and anything above 1 minus it to
     * 255, and drawSelf skips a component whose multiplied alpha falls below it.
     */
    public static final float ARGB_PRECISION = 0.0019607844f;

    /**
     * Scene given at construction. It supplies the Context and the shared DrawingState, and
     * isAddedToScene looks for it among the ancestors; clear(…, true) sets it to null on the
     * removed children.
     */
    protected Scene mScene;

    protected String mName;
    /**
     * -1 means no id; findById and findAncestorById return null at once when asked for -1.
     */
    protected int mId = -1;

    /**
     * Position of the pivot point relative to the parent's position. getWorldX/Y/Z add these
     * values up the parent chain, and mZ affects drawing only on the camera path.
     */
    protected float mX;
    protected float mY;
    protected float mZ;
    /**
     * Sort key read by sortChildren when the parent has sorting enabled; lower values are drawn
     * first, so they end up underneath.
     */
    protected float mOrder;

    /**
     * Content size without padding. getWidth() and getHeight() add the padding on both sides.
     */
    protected float mWidth;
    protected float mHeight;

    /**
     * Paint whose alpha is the component's alpha. It stays null until prepareForDrawing or
     * setPaint runs, and while it is null setAlpha does nothing and getAlpha returns 0.
     */
    protected Paint mPaint;
    protected Paint mBackgroundPaint;

    /**
     * mSetToVisible is the component's own flag. mVisible is the effective value, true only while
     * this component and every ancestor are set visible, and updateVisibility and
     * visibilityChanged keep it current.
     */
    protected boolean mVisible = true;
    protected boolean mSetToVisible = true;
    protected boolean mCulled;

    /**
     * True once a paint has been installed. Together with mKeepTransformMatrix it selects the
     * translate path in draw, which calls drawSelf; untransformed components without it only draw
     * their children.
     */
    protected boolean mPreparedForDrawing;

    /**
     * Rotation angles are handed to Camera and Matrix as degrees, and only mRotationZ is applied
     * when no camera is active. The pivot is a fraction of the outer box, 0.5 by default, so mX
     * and mY locate the box's centre; mPivotZ shifts depth on the camera path.
     */
    protected float mRotationX;
    protected float mRotationY;
    protected float mRotationZ;
    protected float mPivotX = 0.5f;
    protected float mPivotY = 0.5f;
    protected float mPivotZ;

    /**
     * Scale factors applied about the pivot while drawing. They leave mWidth and mHeight
     * unchanged; getTransformedWidth and getTransformedHeight include them.
     */
    protected float mScalingX = 1.0f;
    protected float mScalingY = 1.0f;

    /**
     * Factor applied to the alpha of everything drawn below this component.
     * DrawingState.createFrom multiplies it into the inherited factor.
     */
    protected float mDescendantAlpha = 1.0f;

    /**
     * Created lazily by getPadding and getInnerMargin, and null means zero on every side. Padding
     * enlarges the outer box around the content; the inner margin shrinks the inner box within the
     * content.
     */
    protected RectF mPadding;
    protected RectF mInnerMargin;

    /**
     * Rectangle in drawn canvas coordinates outside of which this component and its descendants
     * are culled. Unless it was set through setCullingArea, draw refills it on every frame from
     * the drawn rectangle. mAffectsDrawingState makes draw push a new DrawingState level for this
     * subtree.
     */
    protected RectF mCullingArea;
    protected boolean mAffectsDrawingState;

    /**
     * Created on the first add and set back to null by clear. mSorted is a scratch array that
     * sortChildren fills and its callers empty again after use.
     */
    protected ArrayList<Component> mChildren;
    protected Component mParent;
    protected Component[] mSorted;

    protected ComponentIterator<Component> mFastIterator;

    protected ArrayList<ComponentModifier> mModifiers;

    /**
     * Created on the first setProperty. Values stored by setWeakProperty are wrapped in
     * WeakReference and are unwrapped by getRefValue on every read.
     */
    protected HashMap<Object, Object> mProperties;

    protected boolean mHighQuality;
    /**
     * mTransparent makes drawSelf skip the background and onDraw; it starts true and changes
     * through setAlpha and setPaint. mScaled and mRotated record whether any scale differs from 1
     * or any angle is nonzero, so draw can skip matrix work.
     */
    protected boolean mChildSortingEnabled;
    protected boolean mCullingEnabled;
    protected boolean mTransparent = true;
    protected boolean mScaled;
    protected boolean mRotated;
    protected boolean mClippingEnabled;
    protected boolean mDrawOnSubPixels = true;

    /**
     * Top-left corner of the content box in canvas coordinates from the most recent draw. The
     * initial -Integer.MAX_VALUE tells hasBeenDrawn that no draw has happened yet.
     */
    protected float mDrawnLeft = -Integer.MAX_VALUE;
    protected float mDrawnTop = -Integer.MAX_VALUE;

    /**
     * When mKeepTransformMatrix is set, drawSelf copies the canvas matrix into mTransformMatrix on
     * each draw. With mPreciseCulling as well, draw culls against the screen rectangle computed
     * from that matrix.
     */
    protected boolean mKeepTransformMatrix;
    protected Matrix mTransformMatrix;
    protected boolean mPreciseCulling;

    /**
     * Set by setCameraProjection, and mCamera3d is non-null only under PROJECTION_3D.
     * mLayoutMirrored records that mirrorLayout has run, and mPreventLayoutMirroring makes
     * mirroring pass over this component and its subtree.
     */
    protected int mProjection;
    protected Camera mCamera3d;
    protected boolean mLayoutMirrored;
    protected boolean mPreventLayoutMirroring;

    /**
     * Created by getListeners. Every notify call is guarded by the count of listeners of that
     * kind, so components without listeners pay only a null check.
     */
    protected ComponentListeners mComponentListeners;

    protected ComponentDebug mDebug;

    protected boolean mUserSetCullingArea;

    /**
     * Only stores the scene. The component is not attached to any parent, and has no children,
     * paint or listeners until they are requested.
     */
    public Component(Scene scene) {
        mScene = scene;
    }

    public final Scene getScene() {
        return mScene;
    }

    public void setName(String name) {
        mName = name;

        // Guard used by every change notification in this class: no call is made when no listener
        // object exists or it holds no listeners of the relevant kind.
        if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
            mComponentListeners.notifyNameChanged(this, name);
        }
    }

    public final String getName() {
        return mName;
    }

    public void setId(int id) {
        mId = id;

        if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
            mComponentListeners.notifyIdChanged(this, id);
        }
    }

    public final int getId() {
        return mId;
    }

    public void setProperty(Object key) {
        setProperty(key, null);
    }

    /**
     * The map is created on first use. A key stored with a null value still counts for hasProperty
     * and findByProperty, because both test containsKey.
     */
    public void setProperty(Object key, Object value) {
        if (mProperties == null) {
            mProperties = new HashMap<Object, Object>();
        }

        mProperties.put(key, value);

        if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
            mComponentListeners.notifyPropertySet(this, key, value);
        }
    }

    /**
     * Stores the value behind a WeakReference. Once the value has been collected, getProperty
     * returns null while hasProperty still reports the key.
     */
    public void setWeakProperty(Object key, Object value) {
        setProperty(key, new WeakReference<Object>(value));
    }

    @SuppressWarnings("unchecked")
    public <T> T getProperty(Object key) {
        // The cast is unchecked, so asking for the wrong T fails with ClassCastException only
        // where the caller uses the result.
        return (T) (mProperties != null ? getRefValue(mProperties.get(key)) : null);
    }

    public <T> T getProperty(Object key, T defaultValue) {
        // Returns the default only when the key is absent. A present key whose value is null, or
        // whose weak value has been collected, yields null instead of the default.
        return (mProperties != null && mProperties.containsKey(key)) ? getProperty(key)
                : defaultValue;
    }

    public <T> T getProperty(Class<T> key) {
        // Lets a Class object serve as the key and fixes the result type to that class; the lookup
        // is identical to one with any other Object key.
        return getProperty((Object) key);
    }

    public boolean hasProperty(Object key) {
        return mProperties != null && mProperties.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T removeProperty(Object key) {
        Object value = null;

        // Listeners are notified only when the key was actually present, and they receive the
        // unwrapped value, which is null for a collected weak reference.
        if (mProperties != null && mProperties.containsKey(key)) {
            value = getRefValue(mProperties.remove(key));

            if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
                mComponentListeners.notifyPropertyRemoved(this, key, value);
            }
        }

        return (T) value;
    }

    private Object getRefValue(Object value) {
        return (value instanceof WeakReference) ? ((WeakReference<?>) value).get() : value;
    }

    public void addChildFirst(Component child) {
        addChildAt(0, child);
    }

    /**
     * Inserts at the index currently held by before, which moves before one place to the right. It
     * never returns false; if before is not a child, it throws with a dump of this component.
     */
    public boolean addChildBefore(Component before, Component child) {
        int index = (mChildren != null) ? mChildren.indexOf(before) : -1;
        if (index != -1) {
            addChildAt(index, child);
            return true;
        } else {
            throw new IllegalStateException("Component missing: " + before.toShortString() + ". "
                    + print());
        }
    }

    /**
     * Inserts at one past after's index, which appends when after is the last child. If after is
     * not a child, it throws instead of returning false.
     */
    public boolean addChildAfter(Component after, Component child) {
        int index = (mChildren != null) ? mChildren.indexOf(after) : -1;
        if (index != -1) {
            addChildAt(index + 1, child);
            return true;
        } else {
            throw new IllegalStateException("Component missing: " + after.toShortString() + ". "
                    + print());
        }
    }

    /**
     * A child can have only one parent at a time, so it must be removed from its current parent
     * first. The index must lie in 0 to size, or the list throws; the list is created with
     * capacity 6 on the first add.
     */
    public void addChildAt(int index, Component child) {
        if (child == null) {
            throw new IllegalArgumentException("Cannot add a null child." + print());
        }
        if (child.mParent != null) {
            throw new IllegalStateException("Component already has a parent." + print());
        }
        if (mChildren == null) {
            mChildren = new ArrayList<Component>(6);
        }
        mChildren.add(index, child);
        childAdded(index, child);
    }

    /**
     * Same checks as addChildAt, but appends, so the index reported to childAdded is the new last
     * position.
     */
    public void addChild(Component child) {
        if (child == null) {
            throw new IllegalArgumentException("Cannot add a null child." + print());
        }
        if (child.mParent != null) {
            throw new IllegalStateException("Component already has a parent." + print());
        }
        if (mChildren == null) {
            mChildren = new ArrayList<Component>(6);
        }
        mChildren.add(child);
        childAdded(mChildren.size() - 1, child);
    }

    /**
     * Throws IllegalStateException if the children list was never created, and
     * IndexOutOfBoundsException for a bad index on an existing list.
     */
    public Component removeChildAt(int index) {
        assertHasChildren();

        final Component child = mChildren.remove(index);
        childRemoved(index, child);
        return child;
    }

    /**
     * Returns the removed child's former index, or -1 for a null child, for no children list, or
     * for a component that is not a child; it does not throw.
     */
    public int removeChild(Component child) {
        int index;
        if (mChildren != null && child != null && (index = mChildren.indexOf(child)) != -1) {
            mChildren.remove(index);
            childRemoved(index, child);
            return index;
        } else {
            return -1;
        }
    }

    public Component removeFirstChild() {
        return removeChildAt(0);
    }

    /**
     * With an emptied children list the index is -1, so ArrayList throws; with no list at all,
     * assertHasChildren throws first.
     */
    public Component removeLastChild() {
        return removeChildAt(getNbrChildren() - 1);
    }

    public boolean replaceChild(Component replace, Component with) {
        if (mChildren != null) {
            int index = mChildren.indexOf(replace);
            if (index != -1) {
                replaceChildAt(index, with);
                return true;
            }
        }
        return false;
    }

    /**
     * The new component takes the old one's slot. Removal of the old child is reported before the
     * addition of the new one, and both use the same index.
     */
    public Component replaceChildAt(int index, Component with) {
        assertHasChildren();

        final Component old = mChildren.set(index, with);
        childRemoved(index, old);
        childAdded(index, with);
        return old;
    }

    public void clear() {
        clear(false, false);
    }

    public void clearAllDescendants() {
        clear(true, false);
    }

    /**
     * Removes from the last index backwards, so the list never shifts and every index passed to
     * childRemoved is still correct. Each child is detached and notified before its own subtree is
     * cleared; with scene set it also loses its scene. At the end the list is discarded, so the
     * next add creates a new one.
     */
    protected void clear(boolean recursive, boolean scene) {
        if (mChildren != null) {
            for (int i = mChildren.size() - 1; i >= 0; i--) {
                final Component child = mChildren.remove(i);
                childRemoved(i, child);
                if (scene) {
                    child.mScene = null;
                }
                if (recursive) {
                    child.clear(recursive, scene);
                }
            }
            mChildren = null;
        }
    }

    /**
     * Detaches this component from whatever its parent is. It returns false only when there is no
     * parent, even if the component belongs to a scene.
     */
    public boolean removeFromScene() {
        if (mParent != null) {
            mParent.removeChild(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shared by every add and replace path. The parent is set first because updateVisibility and
     * updateCulling read mParent; hierarchy listeners from here to the root are then told, and
     * finally the parent's onChildAdded and the child's onAddedTo run.
     */
    protected final void childAdded(int index, Component child) {
        child.mParent = this;
        child.updateVisibility();
        child.updateCulling();
        componentAdded(child, this);
        onChildAdded(child);
        child.onAddedTo(this);
    }

    /**
     * With mParent null, updateVisibility brings mVisible back to the child's own flag and
     * updateCulling clears any culled state inherited from the old parent.
     */
    protected final void childRemoved(int index, Component child) {
        child.mParent = null;
        child.updateVisibility();
        child.updateCulling();
        componentRemoved(child, this);
        onChildRemoved(child);
        child.onRemovedFrom(this);
    }

    protected final void addedToScene(Scene scene) {
        onAddedToScene(scene);
    }

    protected final void removedFromScene(Scene scene) {
        // Culling state is only meaningful while the component is drawn within the scene, so it is
        // reset before the hook runs.
        mCulled = false;
        onRemovedFromScene(scene);
    }

    /**
     * Bubbles a hierarchy event from this component up to the root, notifying each ancestor's
     * hierarchy listeners. The second argument is the child's direct parent, and it is passed up
     * the chain unchanged.
     */
    protected final void componentAdded(Component child, Component scene) {
        if (mComponentListeners != null && mComponentListeners.mNbrHierarchyChangeListeners != 0) {
            mComponentListeners.notifyComponentAdded(child, scene);
        }
        if (mParent != null) {
            mParent.componentAdded(child, scene);
        }
    }

    protected final void componentRemoved(Component child, Component scene) {
        if (mComponentListeners != null && mComponentListeners.mNbrHierarchyChangeListeners != 0) {
            mComponentListeners.notifyComponentRemoved(child, scene);
        }
        if (mParent != null) {
            mParent.componentRemoved(child, scene);
        }
    }

    public Component getChild(int index) {
        assertHasChildren();
        return mChildren.get(index);
    }

    public Component getFirstChild() {
        return getChild(0);
    }

    public Component getLastChild() {
        return getChild(getNbrChildren() - 1);
    }

    /**
     * Reads mChildren directly, so it assumes this component has a children list; unlike getChild
     * it makes no assertion first.
     */
    public int getChildIndex(Component child) {
        return mChildren.indexOf(child);
    }

    public int getIndexInParent() {
        return mParent != null ? mParent.getChildIndex(this) : -1;
    }

    @SuppressWarnings("unchecked")
    public <T extends Component> T findByName(String name) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.useFindInMainThread(this);
        }

        if (name != null) {
            final int n = mChildren != null ? mChildren.size() : 0;

            for (int i = 0; i < n; i++) {
                final Component child = mChildren.get(i);
                if (name.equals(child.mName)) {
                    return (T) child;
                }
            }
            for (int i = 0; i < n; i++) {
                T child = mChildren.get(i).findByName(name);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * The class argument only fixes the result type; no instance check is made, so a match of
     * another type fails at the caller's assignment.
     */
    public <T extends Component> T findByName(String name, Class<T> c) {
        return findByName(name);
    }

    @SuppressWarnings("unchecked")
    public <T extends Component> T findAncestorByName(String name) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.useFindInMainThread(this);
        }

        if (name != null) {
            for (Component c = mParent; c != null; c = c.mParent) {
                if (name.equals(c.mName)) {
                    return (T) c;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Component> T findById(int id) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.useFindInMainThread(this);
        }

        if (id != -1) {
            final int n = (mChildren != null) ? mChildren.size() : 0;

            for (int i = 0; i < n; i++) {
                final Component child = mChildren.get(i);
                if (id == child.mId) {
                    return (T) child;
                }
            }
            for (int i = 0; i < n; i++) {
                T child = mChildren.get(i).findById(id);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    public <T extends Component> T findById(int id, Class<T> c) {
        return findById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends Component> T findAncestorById(int id) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.useFindInMainThread(this);
        }

        if (id != -1) {
            for (Component c = mParent; c != null; c = c.mParent) {
                if (id == c.mId) {
                    return (T) c;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Component> T findByProperty(Object key) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.useFindInMainThread(this);
        }

        if (key != null) {
            final int n = (mChildren != null) ? mChildren.size() : 0;

            for (int i = 0; i < n; i++) {
                final Component child = mChildren.get(i);
                if (child.hasProperty(key)) {
                    return (T) child;
                }
            }
            for (int i = 0; i < n; i++) {
                T child = mChildren.get(i).findByProperty(key);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    public <T extends Component> T findByProperty(Object key, Class<T> c) {
        return findByProperty(key);
    }

    @SuppressWarnings("unchecked")
    public <T extends Component> T findAncestorByProperty(Object key) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.useFindInMainThread(this);
        }

        if (key != null) {
            for (Component c = mParent; c != null; c = c.mParent) {
                if (c.hasProperty(key)) {
                    return (T) c;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Component> T findByClass(Class<T> c) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.useFindInMainThread(this);
        }

        if (c != null) {
            final int n = (mChildren != null) ? mChildren.size() : 0;
            for (int i = 0; i < n; i++) {
                final Component child = mChildren.get(i);
                if (child.getClass() == c) {
                    return (T) child;
                }
            }
            for (int i = 0; i < n; i++) {
                T child = mChildren.get(i).findByClass(c);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Component> T findAncestorByClass(Class<T> c) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.useFindInMainThread(this);
        }

        if (c != null) {
            for (Component cc = mParent; cc != null; cc = cc.mParent) {
                if (cc.getClass() == c) {
                    return (T) cc;
                }
            }
        }
        return null;
    }

    public boolean hasChildren() {
        return mChildren != null && !mChildren.isEmpty();
    }

    public int getNbrChildren() {
        return mChildren != null ? mChildren.size() : 0;
    }

    public final Component getParent() {
        return mParent;
    }

    /**
     * Relies on the child's parent field alone and does not scan the list; the child must be
     * non-null.
     */
    public boolean hasChild(Component child) {
        return child.mParent == this;
    }

    public boolean hasDescendant(Component descendant) {
        return descendant.isDescendantOf(this);
    }

    /**
     * A strict test: a component is not a descendant of itself.
     */
    public boolean isDescendantOf(Component component) {
        for (Component c = mParent; c != null; c = c.mParent) {
            if (c == component) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list in the order that sorted drawing would use, whether or not sorting is
     * enabled here. It is null when no children list exists and empty after the list was emptied,
     * and the scratch array is cleared again so it keeps no references.
     */
    public List<Component> getChildrenSorted() {
        final List<Component> list;

        if (mChildren != null) {
            sortChildren();
            final Component[] sorted = mSorted;
            final int n = mChildren.size();
            list = new ArrayList<Component>(n);
            for (int i = 0; i < n; i++) {
                list.add(sorted[i]);
            }
            Arrays.fill(mSorted, null);
        } else {
            list = null;
        }
        return list;
    }

    /**
     * Looks for the scene object among the ancestors, so a component that knows its scene but is
     * not yet in the scene's tree returns false.
     */
    public boolean isAddedToScene() {
        for (Component c = mParent; c != null; c = c.mParent) {
            if (c == mScene) {
                return true;
            }
        }
        return false;
    }

    public void setPosition(float x, float y) {
        mX = x;
        mY = y;
    }

    /**
     * Puts the point at fraction (ax, ay) of the outer box at (x, y). Since mX holds the pivot's
     * position, the value is shifted by the anchor's distance from the pivot: width 100, pivot
     * 0.5, ax 0 and x 10 give mX = 10 + 50 = 60.
     */
    public void setPosition(float x, float y, float ax, float ay) {
        mX = x - (ax - mPivotX) * getWidth();
        mY = y - (ay - mPivotY) * getHeight();
    }

    /**
     * Same as the previous overload, but the distance is measured across the chosen edge's width
     * and height while still using the pivot fractions.
     */
    public void setPosition(float x, float y, float ax, float ay, int edge) {
        mX = x - (ax - mPivotX) * getWidth(edge);
        mY = y - (ay - mPivotY) * getHeight(edge);
    }

    public void setPosition(float x, float y, float z) {
        if (FlixConfiguration.sDebugEnabled) {
            // Value assertions run only while debugging is enabled; otherwise any float, NaN
            // included, is stored as is.
            FlixUsageWarnings.ComponentWarnings.assertLegalValues(this, x, y, z);
        }

        mX = x;
        mY = y;
        mZ = z;
    }

    public void setX(float x) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValue(this, x);
        }

        mX = x;
    }

    public void setX(float x, float ax) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValue(this, x);
        }

        // Puts horizontal fraction ax of the outer box at x, as setPosition with an anchor does
        // for both axes.
        mX = x - (ax - mPivotX) * getWidth();
    }

    public void setY(float y) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValue(this, y);
        }

        mY = y;
    }

    public void setY(float y, float ay) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValue(this, y);
        }

        mY = y - (ay - mPivotY) * getHeight();
    }

    public void setZ(float z) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValue(this, z);
        }

        mZ = z;
    }

    public void move(float dx, float dy) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValues(this, dx, dy);
        }

        mX += dx;
        mY += dy;
    }

    public void moveX(float dx) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValue(this, dx);
        }

        mX += dx;
    }

    public void moveY(float dy) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValue(this, dy);
        }

        mY += dy;
    }

    public void moveZ(float dz) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValue(this, dz);
        }

        mZ += dz;
    }

    /**
     * Shifts each direct child by the same amount and leaves this component where it is, so the
     * children move relative to it; deeper descendants follow their own parents.
     */
    public void moveChildren(float dx, float dy) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValues(this, dx, dy);
        }

        final int n = (mChildren != null) ? mChildren.size() : 0;
        for (int i = 0; i < n; i++) {
            mChildren.get(i).move(dx, dy);
        }
    }

    public void moveChildrenZ(float dz) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValue(this, dz);
        }

        final int n = (mChildren != null) ? mChildren.size() : 0;

        for (int i = 0; i < n; i++) {
            mChildren.get(i).moveZ(dz);
        }
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getZ() {
        return mZ;
    }

    /**
     * Offset from the component's position, which is its pivot, to fraction ax of the outer box:
     * pivot 0.5, width 100 and ax 1 give 50.
     */
    public float getPointX(float ax) {
        return (ax - mPivotX) * getWidth();
    }

    public float getPointY(float ay) {
        return (ay - mPivotY) * getHeight();
    }

    /**
     * Starts at the outer box's left edge, -pivot times the outer width. EDGE_OWN skips the left
     * padding and measures across mWidth; EDGE_INNER also skips the left inner margin and measures
     * across the inner width. Width 100, padding 10 on each side, pivot 0.5, EDGE_OWN and ax 0
     * give -60 + 10 = -50.
     */
    public float getPointX(float ax, int edge) {
        final float x = -mPivotX * getWidth();
        final float px;

        if (edge == EDGE_INNER) {
            final float left = mInnerMargin != null ? mInnerMargin.left : 0f;
            final float padding = mPadding != null ? mPadding.left : 0f;
            px = x + padding + left + getWidth(EDGE_INNER) * ax;
        } else if (edge == EDGE_OWN) {
            final float padding = mPadding != null ? mPadding.left : 0f;
            px = x + padding + mWidth * ax;
        } else {
            px = getPointX(ax);
        }
        return px;
    }

    /**
     * Vertical twin of getPointX(ax, edge), using the top padding and top inner margin.
     */
    public float getPointY(float ay, int edge) {
        final float y = -mPivotY * getHeight();
        final float py;

        if (edge == EDGE_INNER) {
            final float top = mInnerMargin != null ? mInnerMargin.top : 0f;
            final float padding = mPadding != null ? mPadding.top : 0f;
            py = y + padding + top + getHeight(EDGE_INNER) * ay;
        } else if (edge == EDGE_OWN) {
            final float padding = mPadding != null ? mPadding.top : 0f;
            py = y + padding + mHeight * ay;
        } else {
            py = getPointY(ay);
        }
        return py;
    }

    public void setWorldPosition(float x, float y) {
        setWorldX(x);
        setWorldY(y);
    }

    public void setWorldPosition(float x, float y, float px, float py) {
        setWorldX(x, px);
        setWorldY(y, py);
    }

    /**
     * getWorldX() minus mX is the sum of all ancestors' x, so this solves for the local value that
     * gives the requested world x: with ancestors summing to 30 and a target of 100, mX becomes
     * 70.
     */
    public void setWorldX(float x) {
        mX = x - (getWorldX() - mX);
    }

    public void setWorldX(float x, float px) {
        // Also shifts by the anchor's distance from the pivot, so that fraction px of the outer
        // box lands at world x.
        mX = x - (getWorldX() - mX) - (px - mPivotX) * getWidth();
    }

    public void setWorldY(float y) {
        mY = y - (getWorldY() - mY);
    }

    public void setWorldY(float y, float py) {
        mY = y - (getWorldY() - mY) - (py - mPivotY) * getHeight();
    }

    public float getWorldX() {
        return getWorldX(null);
    }

    public float getWorldY() {
        return getWorldY(null);
    }

    public float getWorldZ() {
        return getWorldZ(null);
    }

    /**
     * Adds the mX of each ancestor up to, but not including, the given one; null sums all the way
     * to the root. For a child at 5 under a parent at 20 under a root at 100, getWorldX(root) is
     * 25 and getWorldX() is 125. A component that is not an ancestor is never met, so the walk
     * reaches null and throws.
     */
    public float getWorldX(Component ancestor) {
        float x = mX;
        for (Component c = mParent; c != ancestor; c = c.mParent) {
            if (c == null) {
                throw new IllegalArgumentException(
                        "Supplied root is not an ancestor of this component." + print());
            }
            x += c.mX;
        }
        return x;
    }

    public float getWorldY(Component ancestor) {
        float y = mY;
        for (Component c = mParent; c != ancestor; c = c.mParent) {
            if (c == null) {
                throw new IllegalArgumentException(
                        "Supplied root is not an ancestor of this component." + print());
            }
            y += c.mY;
        }
        return y;
    }

    public float getWorldZ(Component ancestor) {
        float z = mZ;
        for (Component c = mParent; c != ancestor; c = c.mParent) {
            if (c == null) {
                throw new IllegalArgumentException(
                        "Supplied root is not an ancestor of this component." + print());
            }
            z += c.mZ;
        }
        return z;
    }

    /**
     * Sets the content size without padding and reports the new size to bounds listeners. Position
     * and pivot are left alone, so with the default pivot the box grows or shrinks about its
     * centre.
     */
    public void setSize(float width, float height) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValues(this, width, height);
        }

        mWidth = width;
        mHeight = height;

        if (mComponentListeners != null && mComponentListeners.mNbrBoundsChangeListeners != 0) {
            mComponentListeners.notifySizeChanged(this, width, height);
        }
    }

    public void setWidth(float width) {
        setSize(width, mHeight);
    }

    public void setHeight(float height) {
        setSize(mWidth, height);
    }

    /**
     * Converts dp to pixels using the display metrics of the scene's Context, and throws unless a
     * scene with a Context exists.
     */
    public void setSizeDp(float width, float height) {
        assertContext();

        DisplayMetrics metrics = mScene.getContext().getResources().getDisplayMetrics();
        width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, metrics);
        height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, metrics);

        setSize(width, height);
    }

    /**
     * Resolves both dimension resource ids to pixel values through the scene's Context resources.
     */
    public void setSizeDimen(int widthId, int heightId) {
        assertContext();

        Resources resources = mScene.getContext().getResources();
        float width = resources.getDimension(widthId);
        float height = resources.getDimension(heightId);

        setSize(width, height);
    }

    /**
     * Takes the width and height of the box around the visible children, including deeper levels
     * when recursive is set, without this component's own box. The position is not moved to cover
     * that box; without children the size becomes 0 by 0.
     */
    public void setSizeToChildren(boolean recursive) {
        if (hasChildren()) {
            final RectF b = measureBounds(false, true, recursive);
            setSize(b.width(), b.height());
        } else {
            setSize(0, 0);
        }
    }

    public void setSizeToParent() {
        setSizeToParent(false);
    }

    public void setSizeToParent(boolean includePaddings) {
        final Component parent = getParent();
        if (parent == null) {
            throw new IllegalStateException("Trying to set size to parent, but component has no parent."
                    + print());
        }
        setSizeTo(parent, includePaddings);
    }

    public void setSizeTo(Component size) {
        setSizeTo(size, false);
    }

    /**
     * The other component's getWidth and getHeight include its padding, and that total becomes
     * this component's content size. With includePaddings, its padding and inner margin values are
     * also copied, and reading them creates those rectangles on the other component if they are
     * missing.
     */
    public void setSizeTo(Component size, boolean includePaddings) {
        if (size == null) {
            throw new IllegalStateException("Trying to set size to null component." + print());
        }

        setSize(size.getWidth(), size.getHeight());
        if (includePaddings) {
            setInnerMargin(size.getInnerMargin());
            setPadding(size.getPadding());
        }
    }

    public void setSizeToFitWidth(float targetWidth) {
        // The infinite height target makes the width ratio the smaller one, so the width reaches
        // targetWidth and the height keeps the aspect ratio.
        setSizeToFit(targetWidth, Float.POSITIVE_INFINITY, false);
    }

    public void setSizeToFitHeight(float targetHeight) {
        setSizeToFit(Float.POSITIVE_INFINITY, targetHeight, false);
    }

    /**
     * Scales the content size by one uniform factor, padding excluded: the smaller target ratio to
     * fit inside, or the larger one to cover when overflow is set. 200 by 100 into 100 by 100
     * gives ratios 0.5 and 1, so 100 by 50 without overflow and unchanged with it. A zero size, or
     * a negative, infinite or NaN factor, leaves the size unchanged.
     */
    public void setSizeToFit(float targetWidth, float targetHeight, boolean overflow) {
        if (mWidth != 0 && mHeight != 0) {
            final float scalingX = targetWidth / mWidth;
            final float scalingY = targetHeight / mHeight;
            final float scaling = overflow ? Math.max(scalingX, scalingY) : Math.min(scalingX,
                    scalingY);
            if (!(scaling < 0f) && !Float.isInfinite(scaling) && !Float.isNaN(scaling)) {
                setSize(mWidth * scaling, mHeight * scaling);
            }
        }
    }

    public final float getWidth() {
        return mPadding != null ? mWidth + mPadding.left + mPadding.right : mWidth;
    }

    public final float getHeight() {
        return mPadding != null ? mHeight + mPadding.top + mPadding.bottom : mHeight;
    }

    /**
     * EDGE_INNER subtracts the inner margin from mWidth and creates the margin rectangle if it is
     * missing; any value other than EDGE_OWN and EDGE_INNER is treated as the outer box.
     */
    public float getWidth(int edge) {
        final float w;

        if (edge == EDGE_OWN) {
            w = mWidth;
        } else if (edge == EDGE_INNER) {
            final RectF m = getInnerMargin();
            w = mWidth - m.left - m.right;
        } else {
            w = getWidth();
        }
        return w;
    }

    public float getHeight(int edge) {
        final float h;

        if (edge == EDGE_OWN) {
            h = mHeight;
        } else if (edge == EDGE_INNER) {
            final RectF m = getInnerMargin();
            h = mHeight - m.top - m.bottom;
        } else {
            h = getHeight();
        }
        return h;
    }

    /**
     * Outer width after scaling, which is the width the component covers when drawn without
     * rotation.
     */
    public final float getTransformedWidth() {
        return getWidth() * mScalingX;
    }

    public final float getTransformedHeight() {
        return getHeight() * mScalingY;
    }

    public void setVisible(boolean visible) {
        // Work happens only when the flag actually changes; the effective value is then recomputed
        // from the parent and, if it changed, pushed down the subtree.
        if (visible != mSetToVisible) {
            mSetToVisible = visible;
            updateVisibility();
        }
    }

    public final boolean isSetToVisible() {
        return mSetToVisible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Effective visibility is this component's own flag combined with the parent's effective
     * value. It runs when the flag changes and whenever the component is reparented.
     */
    protected void updateVisibility() {
        final boolean visible;

        if (mParent != null) {
            visible = mSetToVisible && mParent.mVisible;
        } else {
            visible = mSetToVisible;
        }
        if (visible != mVisible) {
            visibilityChanged(visible);
        }
    }

    /**
     * Stores and announces the new value, then pushes it down. Each child becomes visible only if
     * it is also set visible, and recurses only when its value really changes, so subtrees that
     * stay the same are skipped.
     */
    protected void visibilityChanged(boolean visible) {
        mVisible = visible;

        if (mComponentListeners != null && mComponentListeners.mNbrVisibilityChangeListeners != 0) {
            mComponentListeners.notifyVisibilityChanged(this, visible);
        }

        final int n = mChildren != null ? mChildren.size() : 0;
        for (int i = 0; i < n; i++) {
            final Component child = mChildren.get(i);
            final boolean v = visible && child.mSetToVisible;
            if (v != child.mVisible) {
                child.visibilityChanged(v);
            }
        }
    }

    /**
     * The order matters only when the parent has sorting enabled. Nothing is re-sorted here;
     * drawChildren sorts on every draw.
     */
    public final void setOrder(float order) {
        mOrder = order;

        if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
            mComponentListeners.notifyOrderSet(this, order);
        }
    }

    public final float getOrder() {
        return mOrder;
    }

    public void setSortingEnabled(boolean sorting) {
        mChildSortingEnabled = sorting;
    }

    /**
     * When enabled, draw tests this component against the DrawingState's culling area and returns
     * early, skipping it and all its children, when it lies entirely outside.
     */
    public void setCullingEnabled(boolean culling) {
        mCullingEnabled = culling;
    }

    /**
     * Turning it on creates an empty area that draw then fills with this component's drawn
     * rectangle, unless an area was set explicitly. Turning it off drops the area, so createFrom
     * falls back to the inherited one.
     */
    public void setCullDescendants(boolean cull) {
        if (cull) {
            if (mCullingArea == null) {
                mCullingArea = new RectF();
            }
            mAffectsDrawingState = true;
        } else {
            mCullingArea = null;
        }
    }

    /**
     * A fixed area in drawn canvas coordinates, which draw will not overwrite until
     * resetCullingArea is called.
     */
    public void setCullingArea(float left, float top, float right, float bottom) {
        mUserSetCullingArea = true;

        if (mCullingArea == null) {
            mCullingArea = new RectF();
        }
        mCullingArea.set(left, top, right, bottom);
        mAffectsDrawingState = true;
    }

    public void setCullingArea(RectF area) {
        setCullingArea(area.left, area.top, area.right, area.bottom);
    }

    /**
     * Lets draw overwrite the area with the drawn rectangle again; the area object itself stays in
     * place.
     */
    public void resetCullingArea() {
        mUserSetCullingArea = false;
    }

    public final RectF getCullingArea() {
        return mCullingArea;
    }

    public final boolean isCulled() {
        return mCulled;
    }

    /**
     * Clipping to the content box is applied on the 2D paths of draw. Preparing for drawing makes
     * sure an untransformed component takes the translate path, which clips, rather than the
     * children-only path.
     */
    public void setClippingEnabled(boolean clipping) {
        if (clipping) {
            prepareForDrawing();
        }
        mClippingEnabled = clipping;
    }

    public boolean isClippingEnabled() {
        return mClippingEnabled;
    }

    /**
     * Quantises to the paint's 0 to 255 alpha and updates mTransparent: 0.001 becomes 0 and
     * transparent, 0.999 becomes 255, and 0.5 becomes round(127.5) = 128. Without a paint nothing
     * changes and no listener is told.
     */
    public void setAlpha(float alpha) {
        if (FlixConfiguration.sDebugEnabled && !mPreparedForDrawing) {
            FlixUsageWarnings.ComponentWarnings.notPreparedForDrawing(this);
        }

        if (mPaint != null) {
            if (alpha < ARGB_PRECISION) {
                mPaint.setAlpha(0);
                mTransparent = true;
            } else if (alpha > 1 - ARGB_PRECISION) {
                mPaint.setAlpha(255);
                mTransparent = false;
            } else {
                mPaint.setAlpha(Math.round(alpha * FLOAT_TO_ARGB));
                mTransparent = false;
            }

            if (mComponentListeners != null && mComponentListeners.mNbrChangeListeners != 0) {
                mComponentListeners.notifyAlphaChanged(this, alpha);
            }
        }
    }

    public float getAlpha() {
        if (FlixConfiguration.sDebugEnabled && !mPreparedForDrawing) {
            FlixUsageWarnings.ComponentWarnings.notPreparedForDrawing(this);
        }

        // Returns the quantised value, so setAlpha(0.5) followed by getAlpha() gives 128/255,
        // about 0.502.
        return mPaint != null ? mPaint.getAlpha() * ARGB_TO_FLOAT : 0f;
    }

    /**
     * Any value other than 1 makes this component push a DrawingState level, so its subtree draws
     * with the multiplied alpha. Setting it back to 1 does not clear that flag.
     */
    public void setDescendantAlpha(float alpha) {
        mDescendantAlpha = alpha;
        if (alpha != 1f) {
            mAffectsDrawingState = true;
        }
    }

    public float getDescendantAlpha() {
        return mDescendantAlpha;
    }

    /**
     * Colour 0 only clears the colour of an existing background paint. Any other colour prepares
     * the component for drawing and creates the background paint, whose alpha drawBackground later
     * scales by the component's alpha.
     */
    public void setBackgroundColor(int color) {
        if (color == 0) {
            if (mBackgroundPaint != null) {
                mBackgroundPaint.setColor(0);
            }
        } else {
            prepareForDrawing();

            if (mBackgroundPaint == null) {
                mBackgroundPaint = new Paint();
            }
            mBackgroundPaint.setColor(color);

            if (FlixConfiguration.sDebugEnabled && mBackgroundPaint.getAlpha() == 0) {
                FlixUsageWarnings.ComponentWarnings.backgroundColorAlphaZero(this,
                        mBackgroundPaint.getColor());
            }
        }
    }

    public void setBackgroundColorRgb(int rgb) {
        // Forces the alpha byte to fully opaque, so 0x336699 becomes 0xff336699.
        setBackgroundColor(0xff000000 | rgb);
    }

    public int getBackgroundColor() {
        return mBackgroundPaint != null ? mBackgroundPaint.getColor() : 0;
    }

    /**
     * Replaces the paint entirely. Null marks the component transparent and not prepared, so it
     * draws only its children; later direct changes to the paint's alpha do not update
     * mTransparent.
     */
    public void setPaint(Paint paint) {
        mPaint = paint;
        mTransparent = (paint == null) || paint.getAlpha() == 0;
        mPreparedForDrawing = paint != null;
    }

    public final Paint getPaint() {
        return mPaint;
    }

    /**
     * mX and mY hold where the pivot sits, so changing the pivot this way moves the drawn box.
     */
    public void setPivotPoint(float px, float py) {
        mPivotX = px;
        mPivotY = py;
    }

    public void setPivotPoint(float px, float py, boolean preservePosition) {
        if (preservePosition) {
            // Moves the position by the pivot shift so the box stays in place: with width 100, a
            // pivot change from 0.5 to 0 moves x by -50.
            move((px - mPivotX) * getWidth(), (py - mPivotY) * getHeight());
        }

        mPivotX = px;
        mPivotY = py;
    }

    public void setPivotPointZ(float pz) {
        mPivotZ = pz;
    }

    public final float getPivotPointX() {
        return mPivotX;
    }

    public final float getPivotPointY() {
        return mPivotY;
    }

    /**
     * Rounds the pivot's pixel offset within the outer box: pivot 0.5 of width 101 is 50.5,
     * Math.round gives 51, and the pivot becomes 51/101.
     */
    public final void snapPivotPointToPixel() {
        float x = mPivotX * getWidth();
        float y = mPivotY * getHeight();

        x = Math.round(x);
        y = Math.round(y);

        setPivotPoint(x / getWidth(), y / getHeight());
    }

    /**
     * Converts a pixel offset from the box's left edge into a pivot fraction of the outer width,
     * for example 25 of 100 is 0.25.
     */
    public final float convertPxToPivotX(float x) {
        final float px = x / getWidth();

        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValue(this, px);
        }
        return px;
    }

    public final float convertPxToPivotY(float y) {
        final float py = y / getHeight();

        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValue(this, py);
        }
        return py;
    }

    public final float convertPivotToPxX(float ax) {
        final float px = ax * getWidth();

        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValue(this, px);
        }
        return px;
    }

    public final float convertPivotToPxY(float ay) {
        final float py = ay * getHeight();

        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValue(this, py);
        }
        return py;
    }

    public void setScaling(float scaling) {
        setScaling(scaling, scaling);
    }

    public void setScaling(float scalingX, float scalingY) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValues(this, scalingX, scalingY);
        }

        mScalingX = scalingX;
        mScalingY = scalingY;
        // Caching whether scaling is in effect lets draw use the plain translate path when both
        // factors are exactly 1.
        mScaled = scalingX != 1f || scalingY != 1f;
    }

    /**
     * Non-uniform factors that make the outer box appear width by height; a zero outer size leaves
     * the scaling unchanged.
     */
    public void setScalingToSize(float width, float height) {
        final float myWidth = getWidth();
        final float myHeight = getHeight();
        if (myWidth != 0 && myHeight != 0) {
            setScaling(width / myWidth, height / myHeight);
        }
    }

    public void setScalingToFitWidth(float targetWidth) {
        setScalingToFit(targetWidth, Float.POSITIVE_INFINITY, false);
    }

    public void setScalingToFitHeight(float targetHeight) {
        setScalingToFit(Float.POSITIVE_INFINITY, targetHeight, false);
    }

    /**
     * Chooses one uniform factor as setSizeToFit does, but from the outer size, and applies it as
     * scaling; the chosen factor goes straight to setScaling.
     */
    public void setScalingToFit(float targetWidth, float targetHeight, boolean overflow) {
        final float width = getWidth();
        final float height = getHeight();
        if (width != 0 && height != 0) {
            final float scalingX = targetWidth / width;
            final float scalingY = targetHeight / height;
            setScaling(overflow ? Math.max(scalingX, scalingY) : Math.min(scalingX, scalingY));
        }
    }

    public final float getScalingX() {
        return mScalingX;
    }

    public final float getScalingY() {
        return mScalingY;
    }

    /**
     * Reports only the horizontal factor, which matches the vertical one only after uniform
     * scaling.
     */
    public final float getScaling() {
        return getScalingX();
    }

    /**
     * A plain 2D rotation in degrees; the X and Y angles are cleared so that only the flat
     * rotation remains.
     */
    public void setRotation(float rotation) {
        mRotationX = 0;
        mRotationY = 0;
        mRotationZ = rotation;
        mRotated = rotation != 0;
    }

    public final float getRotation() {
        return mRotationZ;
    }

    /**
     * The X and Y angles affect drawing only while a 3D camera is active; the 2D matrix path
     * applies mRotationZ alone.
     */
    public void setRotation(float x, float y, float z) {
        mRotationX = x;
        mRotationY = y;
        mRotationZ = z;
        mRotated = (z != 0 || y != 0 || x != 0);
    }

    public final float getRotationX() {
        return mRotationX;
    }

    public final float getRotationY() {
        return mRotationY;
    }

    public final float getRotationZ() {
        return mRotationZ;
    }

    public void setPadding(float padding) {
        setPadding(padding, padding, padding, padding);
    }

    public void setPadding(Rect padding) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValues(this, padding.left, padding.top,
                    padding.right, padding.bottom);
        }
        // Copies the values into the component's own rectangle, creating it if needed, so later
        // changes to the argument have no effect here.
        getPadding().set(padding);
    }

    public void setPadding(RectF padding) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValues(this, padding.left, padding.top,
                    padding.right, padding.bottom);
        }
        getPadding().set(padding);
    }

    public void setPadding(float left, float top, float right, float bottom) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValues(this, left, top, right, bottom);
        }
        getPadding().set(left, top, right, bottom);
    }

    /**
     * Created on first access, so merely reading the padding makes getWidth take its padding
     * branch, with zeros.
     */
    public final RectF getPadding() {
        if (mPadding == null) {
            mPadding = new RectF();
        }
        return mPadding;
    }

    public void setInnerMargin(float margin) {
        setInnerMargin(margin, margin, margin, margin);
    }

    public void setInnerMargin(Rect margin) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValues(this, margin.left, margin.top,
                    margin.right, margin.bottom);
        }
        getInnerMargin().set(margin);
    }

    public void setInnerMargin(RectF margin) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValues(this, margin.left, margin.top,
                    margin.right, margin.bottom);
        }
        getInnerMargin().set(margin);
    }

    public void setInnerMargin(float left, float top, float right, float bottom) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValues(this, left, top, right, bottom);
        }
        getInnerMargin().set(left, top, right, bottom);
    }

    public final RectF getInnerMargin() {
        if (mInnerMargin == null) {
            mInnerMargin = new RectF();
        }
        return mInnerMargin;
    }

    /**
     * Adds the modifier to the list and then calls addTo(this); nothing stops the same modifier
     * from being added twice.
     */
    public void addModifier(ComponentModifier modifier) {
        if (mModifiers == null) {
            mModifiers = new ArrayList<ComponentModifier>();
        }
        mModifiers.add(modifier);
        modifier.addTo(this);
    }

    /**
     * Whenever a modifier list exists, removeFrom is called whether or not the modifier was in it;
     * the result tells whether it was removed from the list.
     */
    public boolean removeModifier(ComponentModifier modifier) {
        final boolean result;

        if (mModifiers != null) {
            result = mModifiers.remove(modifier);
            modifier.removeFrom(this);
        } else {
            result = false;
        }
        return result;
    }

    public <T extends ComponentModifier> T removeModifier(Class<T> type) {
        final T modifier = getModifier(type);

        if (modifier != null) {
            removeModifier(modifier);
        }
        return modifier;
    }

    @SuppressWarnings("unchecked")
    public <T extends ComponentModifier> T getModifier(Class<T> type) {
        final int n = (mModifiers != null) ? mModifiers.size() : 0;

        for (int i = 0; i < n; i++) {
            final ComponentModifier modifier = mModifiers.get(i);
            if (type.isInstance(modifier)) {
                return (T) modifier;
            }
        }
        return null;
    }

    /**
     * Takes modifiers from the front, once per entry, calling removeFrom on each in list order;
     * the empty list is kept.
     */
    public void clearModifiers() {
        final int n = (mModifiers != null) ? mModifiers.size() : 0;

        for (int i = 0; i < n; i++) {
            final ComponentModifier modifier = mModifiers.remove(0);
            modifier.removeFrom(this);
        }
    }

    /**
     * Marks this component as mirrored and mirrors each direct child across this component's
     * horizontal centre; mirrorChild then recurses into each child's own children.
     */
    public void mirrorLayout() {
        if (!isPreventingLayoutMirroring()) {
            mLayoutMirrored = true;

            final int n = (mChildren != null) ? mChildren.size() : 0;

            for (int i = 0; i < n; i++) {
                final Component child = mChildren.get(i);
                mirrorChild(child);
            }
        }
    }

    /**
     * Reflects the child's x about getPointX(CENTER), flips its horizontal pivot and swaps its
     * left and right padding. With width 100 and pivot 0.5 the centre is 0, so a child at x 30
     * with pivot 0.2 moves to -30 with pivot 0.8. A child that prevents mirroring keeps its
     * layout, and its subtree is not visited.
     */
    public void mirrorChild(Component child) {
        if (!child.isPreventingLayoutMirroring()) {
            final float offset = child.mX - getPointX(CENTER);

            child.setPosition(getPointX(CENTER) - offset, child.mY);
            child.setPivotPoint(1f - child.mPivotX, child.mPivotY);

            final RectF padding = child.mPadding;
            if (padding != null) {
                child.setPadding(padding.right, padding.top, padding.left, padding.bottom);
            }

            child.mirrorLayout();
        }
    }

    public boolean isLayoutMirrored() {
        return mLayoutMirrored;
    }

    public void setPreventLayoutMirroring(boolean prevent) {
        mPreventLayoutMirroring = prevent;
    }

    /**
     * Sets the flag on direct children only; deeper descendants keep their own setting.
     */
    public void setPreventLayoutMirroringOnChildren(boolean prevent) {
        final int n = (mChildren != null) ? mChildren.size() : 0;

        for (int i = 0; i < n; i++) {
            final Component child = mChildren.get(i);
            child.setPreventLayoutMirroring(prevent);
        }
    }

    public boolean isPreventingLayoutMirroring() {
        return mPreventLayoutMirroring;
    }

    /**
     * Bounds of this component and all visible descendants, in coordinates whose origin is this
     * component's position, the pivot point.
     */
    public RectF measureBounds() {
        return measureBounds(null);
    }

    public RectF measureBounds(RectF store) {
        return measureBounds(true, true, true, store, -mX, -mY);
    }

    public RectF measureBounds(boolean self, boolean children, boolean recursive) {
        return measureBounds(self, children, recursive, null, -mX, -mY);
    }

    public RectF measureBounds(boolean self, boolean children, boolean recursive, RectF store) {
        return measureBounds(self, children, recursive, store, -mX, -mY);
    }

    /**
     * Builds a min/max box that starts from infinities. The offsets carry positions into the
     * caller's frame: the own box uses mX plus the offset, and the offset grows by mX before the
     * children, whose positions are relative to this component. Children are skipped only when
     * their own flag is off. With recursive set, a child that has children is measured with its
     * whole subtree into store, and the result is read back before store is reused.
     */
    protected RectF measureBounds(boolean self, boolean children, boolean recursive, RectF store,
            float offsetX, float offsetY) {
        if (store == null) {
            store = new RectF();
        }

        float left = Float.POSITIVE_INFINITY;
        float top = Float.POSITIVE_INFINITY;
        float right = Float.NEGATIVE_INFINITY;
        float bottom = Float.NEGATIVE_INFINITY;

        if (self) {
            left = mX + offsetX + getPointX(0f);
            top = mY + offsetY + getPointY(0f);
            right = mX + offsetX + getPointX(1f);
            bottom = mY + offsetY + getPointY(1f);
        }

        if (children) {
            offsetX += mX;
            offsetY += mY;

            final int n = (mChildren != null) ? mChildren.size() : 0;

            for (int i = 0; i < n; i++) {
                final Component child = mChildren.get(i);
                if (child.mSetToVisible) {
                    float cl, ct, cr, cb;
                    if (recursive && child.mChildren != null && child.mChildren.size() != 0) {
                        child.measureBounds(true, true, true, store, offsetX, offsetY);
                        cl = store.left;
                        ct = store.top;
                        cr = store.right;
                        cb = store.bottom;
                    } else {
                        cl = offsetX + child.mX + child.getPointX(0f);
                        ct = offsetY + child.mY + child.getPointY(0f);
                        cr = offsetX + child.mX + child.getPointX(1f);
                        cb = offsetY + child.mY + child.getPointY(1f);
                    }
                    if (cl < left) {
                        left = cl;
                    }
                    if (ct < top) {
                        top = ct;
                    }
                    if (cr > right) {
                        right = cr;
                    }
                    if (cb > bottom) {
                        bottom = cb;
                    }
                }
            }

            // Reached when children were measured but none was visible and there was no own box;
            // it collapses to an empty rectangle at 0 instead of infinities. If neither self nor
            // children was requested, store receives the infinities.
            if (left == Float.POSITIVE_INFINITY) {
                left = top = right = bottom = 0f;
            }
        }

        store.set(left, top, right, bottom);
        return store;
    }

    public Bitmap createBitmap() {
        return createBitmap(null, 0);
    }

    public Bitmap createBitmap(int padding) {
        return createBitmap(null, padding);
    }

    public Bitmap createBitmap(Bitmap store) {
        return createBitmap(store, 0);
    }

    /**
     * The bitmap is the scaled outer box rounded up, plus padding on both sides: width 10.2 at
     * scaling 2 with padding 1 gives ceil(20.4) = 21 + 2 = 23. A bitmap that is passed in is
     * erased and reused at its own size. When a size is zero nothing is drawn and store, which may
     * be null, is returned.
     */
    public Bitmap createBitmap(Bitmap store, int padding) {
        final int width = (int) Math.abs(Math.ceil(getTransformedWidth())) + (padding * 2);
        final int height = (int) Math.abs(Math.ceil(getTransformedHeight())) + (padding * 2);

        if (store != null) {
            store.eraseColor(0);
        }

        if (width > 0 && height > 0) {
            if (store == null) {
                store = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            final Canvas screen = new Canvas(store);
            // Anchor fractions 0, 0 put the top-left of the scaled outer box at (padding,
            // padding).
            drawAt(screen, padding, padding, 0, 0);
        }
        return store;
    }

    public boolean hasBeenDrawn() {
        return mDrawnLeft != -Integer.MAX_VALUE;
    }

    public final float getDrawnLeft() {
        return mDrawnLeft;
    }

    public final float getDrawnTop() {
        return mDrawnTop;
    }

    /**
     * Temporarily places the component at (x, y) relative to the canvas, draws it, then puts the
     * old position back; the restore happens only if draw returns normally.
     */
    public final void drawAt(Canvas canvas, float x, float y) {
        if (FlixConfiguration.sDebugEnabled) {
            FlixUsageWarnings.ComponentWarnings.assertLegalValues(this, x, y);
        }

        final float oldX = mX;
        final float oldY = mY;

        mX = x;
        mY = y;

        draw(canvas);

        mX = oldX;
        mY = oldY;
    }

    /**
     * The anchor uses the scaled size, so it stays correct under scaling: with pivot 0.5, scaled
     * width 200 and px 0, the component is drawn with its pivot at x + 100.
     */
    public final void drawAt(Canvas canvas, float x, float y, float px, float py) {
        drawAt(canvas, x - (px - mPivotX) * getTransformedWidth(),
                        y - (py - mPivotY) * getTransformedHeight());
    }

    /**
     * Draws this component as if it were a root. An invisible component is made visible for the
     * call, and both its own and its effective flag are restored afterwards. The scene's shared
     * DrawingState is used, or a fresh one when there is no scene; if the scene returns no state,
     * nothing is drawn.
     */
    public final void draw(Canvas canvas) {
        final boolean oldVisible = mVisible;
        final boolean oldSetToVisible = mSetToVisible;
        boolean tempVisible = false;

        if (mVisible == false) {
            setVisible(true);
            tempVisible = true;
            mVisible = true;
        }

        final DrawingState state = mScene != null ? mScene.getDrawingState() : new DrawingState();

        if (state != null) {
            draw(canvas, 0, 0, state);
        }

        if (tempVisible) {
            setVisible(oldSetToVisible);
            mVisible = oldVisible;
        }
    }

    /**
     * Recursive drawing. dx and dy accumulate the canvas-space offset of the parent for culling
     * and mDrawnLeft, while the canvas itself is only translated by this component's relative x
     * and y; the component is drawn only when set to visible.
     */
    public void draw(Canvas canvas, float dx, float dy, DrawingState state) {
        if (mSetToVisible) {
            onPreDraw();

            float x = mX;
            float y = mY;
            float px, py;

            // px and py give the offset from the pivot to the top-left of the content box, inside
            // the padding: width 100 with padding 10 and pivot 0.5 gives -60 + 10 = -50.
            if (mPadding != null) {
                px = -mPivotX * getWidth() + mPadding.left;
                py = -mPivotY * getHeight() + mPadding.top;
            } else {
                px = -mPivotX * mWidth;
                py = -mPivotY * mHeight;
            }

            // Snap the drawn position to whole pixels.
            if (DRAW_ONLY_ON_INTEGER_POSITIONS || mDrawOnSubPixels == false) {
                // For positive positions, resX is the fractional part of the accumulated x, folded
                // into -0.5 to 0.5 so that subtracting it rounds to the nearest pixel: 12.7 gives
                // 0.7, then -0.3, so x grows by 0.3 and lands on 13. The pivot offset is rounded
                // half away from zero.
                float resX = (dx + x) - (int) (dx + x);
                float resY = (dy + y) - (int) (dy + y);

                resX = (resX < .5f) ? resX : resX - 1f;
                resY = (resY < .5f) ? resY : resY - 1f;

                x = x - resX;
                y = y - resY;
                px = (px < 0) ? px - .5f : px + .5f;
                py = (py < 0) ? py - .5f : py + .5f;
                px = (int) px;
                py = (int) py;
            }

            // From here on, dx and dy are this component's pivot position in the draw root's
            // canvas coordinates; adding px and py gives the recorded top-left used for culling,
            // hasBeenDrawn and debug output.
            dx += x;
            dy += y;

            mDrawnLeft = dx + px;
            mDrawnTop = dy + py;

            // A component that changes drawing state pushes the next DrawingState level for its
            // subtree. An automatic culling area is first refreshed to the drawn rectangle. The
            // culling check below already uses the pushed level, so a component's own area applies
            // to itself as well.
            if (mAffectsDrawingState) {
                if (!mUserSetCullingArea && mCullingArea != null) {
                    mCullingArea.set(mDrawnLeft, mDrawnTop, mDrawnLeft + mWidth, mDrawnTop + mHeight);
                }
                state = state.createFrom(this);
            }

            // Culling runs when it is enabled here or when the component is currently culled, so a
            // culled component is tested again and can become visible. With a kept matrix and
            // precise culling, the screen bounding rectangle is used, otherwise the untransformed
            // content box. A culled component returns before drawing itself or its children.
            if (mCullingEnabled || mCulled) {
                if (mTransformMatrix != null && mPreciseCulling) {
                    final RectF r = state.mTemps.mRect;
                    ComponentTransform.calculateComponentBoundingRectOnScreen(this, r);
                    if (cull(r.left, r.top, r.right, r.bottom, state.mCullingArea)) {
                        return;
                    }
                } else if (cull(mDrawnLeft, mDrawnTop, mDrawnLeft + mWidth, mDrawnTop + mHeight,
                        state.mCullingArea)) {
                    return;
                }
            }

            // The camera comes from this component or is inherited through the DrawingState from
            // an ancestor with 3D projection.
            final Camera camera = state.mCamera3d;

            if (camera != null) {
                final Matrix m = state.mTemps.mMatrix;

                camera.save();

                // Without a depth pivot, the camera moves to the component's position with y
                // negated and mZ as depth, then rotates about Z, Y and X in that order.
                if (mPivotZ == 0f) {
                    camera.translate(x, -y, mZ);
                    if (mRotated) {
                        if (mRotationZ != 0) {
                            camera.rotateZ(mRotationZ);
                        }
                        if (mRotationY != 0) {
                            camera.rotateY(-mRotationY);
                        }
                        if (mRotationX != 0) {
                            camera.rotateX(mRotationX);
                        }
                    }
                } else {
                    // With a depth pivot, the depth translation is corrected by a term computed
                    // from the Y and X angles before the rotations, and the camera is moved by
                    // mPivotZ along depth after them.
                    final double sin = Math
                            .sin((-90f - mRotationY) * (Math.PI / 180d));
                    final double cos = Math.cos(mRotationX * (Math.PI / 180d));
                    final float t = (float) (cos * sin);
                    camera.translate(x, -y, mZ - (1.4f * mPivotZ) * t);
                    if (mRotated) {
                        if (mRotationZ != 0) {
                            camera.rotateZ(mRotationZ);
                        }
                        if (mRotationY != 0) {
                            camera.rotateY(-mRotationY);
                        }
                        if (mRotationX != 0) {
                            camera.rotateX(mRotationX);
                        }
                    }
                    camera.translate(0, 0, mPivotZ);
                }

                // The matrix scales and shifts to the content corner before the camera transform,
                // so the pivot maps to the camera position and scaling happens about it.
                camera.getMatrix(m);

                if (mScaled) {
                    m.preScale(mScalingX, mScalingY);
                }

                m.preTranslate(px, py);

                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                canvas.concat(m);

                drawSelf(canvas, state);

                // In 2D projection only the component itself goes through the camera. Its children
                // are drawn in this component's flat canvas space with the camera removed from the
                // state, and the camera is put back for later siblings. translate(-px, -py) moves
                // from the content corner back to the pivot, because child positions are relative
                // to it.
                if (mProjection == PROJECTION_2D) {
                    camera.restore();
                    if (mChildren != null) {
                        if (mClippingEnabled) {
                            setupClipping(canvas);
                        }
                        canvas.translate(-px, -py);
                        state.mCamera3d = null;
                        drawChildren(canvas, dx, dy, state);
                        state.mCamera3d = camera;
                        if (mClippingEnabled) {
                            canvas.restore();
                        }
                    }
                    canvas.restore();
                } else {
                    if (FlixConfiguration.sDebugEnabled) {
                        if (mClippingEnabled) {
                            FlixUsageWarnings.ComponentWarnings.clippingNotSupportedIn3d(this);
                        }
                    }
                    canvas.restore();
                    if (mChildren != null) {
                        if (FlixConfiguration.sDebugEnabled) {
                            if (mScaled) {
                                FlixUsageWarnings.ComponentWarnings
                                        .scalingChildrenNotSupportedIn3d(this);
                            }
                        }
                        drawChildren(canvas, dx, dy, state);
                    }
                    camera.restore();
                }
            } else if (mScaled || mRotationZ != 0) {
                if (FlixConfiguration.sDebugEnabled) {
                    if (mZ != 0 || mRotationX != 0 || mRotationY != 0) {
                        FlixUsageWarnings.ComponentWarnings.projectionShouldBe3d(this);
                    }
                }

                final Matrix m = state.mTemps.mMatrix;

                // The 2D matrix path for scaling or Z rotation: shift to the content corner, scale
                // and rotate about the pivot, then move to the position.
                m.setTranslate(px, py);

                if (mScaled) {
                    m.postScale(mScalingX, mScalingY);
                }
                if (mRotated) {
                    m.postRotate(-mRotationZ);
                }
                m.postTranslate(x, y);

                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                canvas.concat(m);

                // The clip is set after the matrix, so the rectangle (0, 0, mWidth, mHeight) is
                // the content box in transformed space, and it stays in force while the children
                // draw.
                if (mClippingEnabled) {
                    setupClipping(canvas);
                }
                drawSelf(canvas, state);

                if (mChildren != null) {
                    canvas.translate(-px, -py);
                    drawChildren(canvas, dx, dy, state);
                }

                if (mClippingEnabled) {
                    canvas.restore();
                }

                canvas.restore();
            } else if (mPreparedForDrawing || mKeepTransformMatrix) {
                if (FlixConfiguration.sDebugEnabled) {
                    if (mZ != 0 || mRotationX != 0 || mRotationY != 0) {
                        FlixUsageWarnings.ComponentWarnings.projectionShouldBe3d(this);
                    }
                }

                canvas.translate(x + px, y + py);

                if (mClippingEnabled) {
                    setupClipping(canvas);
                }
                drawSelf(canvas, state);

                if (mChildren != null) {
                    canvas.translate(-px, -py);
                    drawChildren(canvas, dx, dy, state);
                    canvas.translate(-x, -y);
                } else {
                    canvas.translate(-px - x, -py - y);
                }

                if (mClippingEnabled) {
                    canvas.restore();
                }
            } else {
                if (FlixConfiguration.sDebugEnabled) {
                    if (mZ != 0 || mRotationX != 0 || mRotationY != 0) {
                        FlixUsageWarnings.ComponentWarnings.projectionShouldBe3d(this);
                    }
                }

                // Components that neither draw themselves nor transform only shift the canvas for
                // their children. drawSelf is never called, so no background, onDraw or debug
                // rendering happens for them.
                if (mChildren != null) {
                    if (x != 0 || y != 0) {
                        canvas.translate(x, y);
                        drawChildren(canvas, dx, dy, state);
                        canvas.translate(-x, -y);
                    } else {
                        drawChildren(canvas, dx, dy, state);
                    }
                }
            }
        }
    }

    /**
     * The canvas matrix is copied first when requested, so precise culling and screen bounds
     * reflect this draw. Nothing but debug output is drawn while the paint is transparent.
     */
    protected void drawSelf(Canvas canvas, DrawingState state) {
        if (mKeepTransformMatrix) {
            if (mTransformMatrix == null) {
                mTransformMatrix = new Matrix();
            }
            canvas.getMatrix(mTransformMatrix);
        }

        if (!mTransparent) {
            // With an inherited descendant alpha below full, the paint alpha is multiplied by it
            // for the background and onDraw and then restored: own alpha 0.8 under 0.5 draws at
            // 0.4. If the product falls below the precision, the component is skipped. Both
            // setAlpha calls also reach alpha listeners.
            if (state.mDescendantAlpha < 1f - ARGB_PRECISION) {
                final float originalAlpha = getAlpha();
                final float alpha = originalAlpha * state.mDescendantAlpha;

                if (alpha >= ARGB_PRECISION) {
                    setAlpha(alpha);

                    if (mBackgroundPaint != null && mBackgroundPaint.getColor() != 0) {
                        drawBackground(canvas);
                    }

                    onDraw(canvas);
                    setAlpha(originalAlpha);
                }
            } else {
                // At full descendant alpha the background is attempted whenever a background paint
                // exists; drawBackground itself skips a zero result.
                if (mBackgroundPaint != null) {
                    drawBackground(canvas);
                }

                onDraw(canvas);
            }
        }

        if (FlixConfiguration.sDebugEnabled) {
            if (ComponentDebug.sDebugRenderAllBorders
                    || (mDebug != null && mDebug.mRenderBorders)) {
                ComponentDebug.renderDebug(this, canvas);
            }
            if (mDebug != null && mDebug.mRenderCullingArea) {
                ComponentDebug.renderCullingArea(this, canvas);
            }
        }
    }

    /**
     * The background alpha is scaled by the component's alpha and restored afterwards: background
     * alpha 200 at component alpha 0.5 draws with 100. It fills the content box, not the padding.
     */
    private void drawBackground(Canvas canvas) {
        int oldAlpha = mBackgroundPaint.getAlpha();
        int alpha = Math.round(oldAlpha * getAlpha());
        if (alpha > 0) {
            mBackgroundPaint.setAlpha(alpha);
            canvas.drawRect(0, 0, mWidth, mHeight, mBackgroundPaint);
            mBackgroundPaint.setAlpha(oldAlpha);
        }
    }

    /**
     * Called only when mChildren is non-null. The count is read once before the loop, so drawing a
     * child must not add or remove children of this component. With sorting, the children are
     * drawn from the scratch array, which is then cleared.
     */
    protected void drawChildren(Canvas canvas, float dx, float dy, DrawingState state) {
        if (mChildSortingEnabled) {
            sortChildren();

            final int n = mChildren.size();
            final Component[] sorted = mSorted;

            for (int i = 0; i < n; i++) {
                sorted[i].draw(canvas, dx, dy, state);
            }

            Arrays.fill(mSorted, null);
        } else {
            final ArrayList<Component> children = mChildren;
            final int n = children.size();

            for (int i = 0; i < n; i++) {
                children.get(i).draw(canvas, dx, dy, state);
            }
        }
    }

    /**
     * Saves only the clip, so the caller's matching restore undoes just this clip.
     */
    private void setupClipping(Canvas canvas) {
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(0, 0, mWidth, mHeight);
    }

    /**
     * Culled means entirely outside: a rectangle that touches the area's edge still counts as
     * inside, and no area means never culled. On a change, this component and its descendants are
     * told; descendants that cull themselves are told only when becoming culled and otherwise
     * decide at their own draw.
     */
    protected boolean cull(float left, float top, float right, float bottom, RectF cullingArea) {
        final boolean culled;

        if (cullingArea != null) {
            culled = left > cullingArea.right || top > cullingArea.bottom
                    || right < cullingArea.left || bottom < cullingArea.top;
        } else {
            culled = false;
        }

        if (culled != mCulled) {
            cullingChanged(culled);
            dispatchCullingChanged(culled);
        }

        return culled;
    }

    /**
     * On reparenting, the component takes over the parent's culled state; without a parent it
     * becomes unculled.
     */
    protected void updateCulling() {
        final boolean parentCulled = mParent != null ? mParent.mCulled : false;

        if (parentCulled != mCulled) {
            cullingChanged(parentCulled);
        }
    }

    protected void cullingChanged(boolean culled) {
        mCulled = culled;

        if (mComponentListeners != null && mComponentListeners.mNbrVisibilityChangeListeners != 0) {
            mComponentListeners.notifyCullingChanged(this, culled);
        }
    }

    protected void dispatchCullingChanged(boolean culled) {
        final int n = (mChildren != null) ? mChildren.size() : 0;

        for (int i = 0; i < n; i++) {
            final Component child = mChildren.get(i);

            if (culled || !child.mCullingEnabled) {
                child.cullingChanged(culled);
            }
            child.dispatchCullingChanged(culled);
        }
    }

    /**
     * Copies the children into mSorted and reallocates only when it is missing, too short, or more
     * than four times too long; 3 children reuse any array of length 3 to 12.
     */
    protected void sortChildren() {
        final ArrayList<Component> children = mChildren;
        final int n = children.size();

        final Component[] sa;

        if (mSorted == null || mSorted.length < n || mSorted.length > n * 4) {
            sa = mSorted = new Component[n];
        } else {
            sa = mSorted;
        }

        mChildren.toArray(sa);

        // Insertion sort by order, stable for equal orders.
        for (int i = 1; i < n; ++i) {
            final Component t = sa[i];
            final float oi = t.mOrder;

            if (oi < sa[i - 1].mOrder) {
                sa[i] = sa[i - 1];
                int j = i - 2;
                // Equal orders stop the shift, which keeps list order among ties: orders 1, 0, 0
                // become the two zeros in their list order, followed by the 1.
                while (j >= 0 && !(oi >= sa[j].mOrder)) {
                    sa[j + 1] = sa[j];
                    --j;
                }
                sa[j + 1] = t;
            }
        }
    }

    /**
     * Hooks that are empty here. onAddedTo and onRemovedFrom run on the child after the parent's
     * onChildAdded and onChildRemoved; the scene hooks are reached through addedToScene and
     * removedFromScene.
     */
    protected void onAddedTo(Component parent) {

    }

    protected void onRemovedFrom(Component parent) {

    }

    protected void onAddedToScene(Scene scene) {

    }

    protected void onRemovedFromScene(Scene scene) {

    }

    protected void onChildAdded(Component child) {

    }

    protected void onChildRemoved(Component child) {

    }

    /**
     * Runs at the start of every draw of a component that is set visible, before culling decides
     * whether anything is drawn.
     */
    protected void onPreDraw() {

    }

    /**
     * Draws content on a canvas whose origin is the top-left of the content box, inside the
     * padding. drawSelf calls it only while mTransparent is false.
     */
    protected void onDraw(Canvas canvas) {

    }

    @Override
    public String toString() {
        final int n = mChildren != null ? mChildren.size() : 0;
        String left, top, parent, scene, index;

        if (hasBeenDrawn()) {
            left = String.valueOf(mDrawnLeft);
            top = String.valueOf(mDrawnTop);
        } else {
            left = top = "<never drawn>";
        }

        if (mScene != null) {
            if (isDescendantOf(mScene)) {
                scene = mScene.toShortString() + "(added)";
            } else {
                scene = mScene.toShortString();
            }
        } else {
            scene = "<none>";
        }
        if (mParent != null) {
            parent = mParent.toShortString();
        } else {
            parent = "<none>";
        }
        if (mParent != null) {
            index = ", child=" + getIndexInParent();
        } else {
            index = "";
        }
        return toShortString() + " [x=" + mX + ", y=" + mY + ", w=" + mWidth + ", h=" + mHeight
                + ", visible=" + mVisible + ", culled=" + mCulled + ", wx=" + getWorldX() + ", wy="
                + getWorldY() + ", drawnleft=" + left + ", drawntop=" + top + ", children=" + n
                + ", scene=" + scene + ", parent=" +  parent + index + "]";
    }

    /**
     * Screen bounds are computed only when the transform matrix is kept, and alpha is shown only
     * once the component is prepared for drawing.
     */
    public String toLongString() {
        final int n = mChildren != null ? mChildren.size() : 0;
        String left, top, screen, parent, scene, alpha, index;

        if (hasBeenDrawn()) {
            left = String.valueOf(mDrawnLeft);
            top = String.valueOf(mDrawnTop);
            if (mKeepTransformMatrix) {
                screen = String.valueOf(ComponentTransform
                        .calculateComponentBoundingRectOnScreen(this));
            } else {
                screen = "<disabled>";
            }
        } else {
            left = top = screen = "<never drawn>";
        }

        if (mScene != null) {
            if (isDescendantOf(mScene)) {
                scene = mScene.toShortString() + "(added)";
            } else {
                scene = mScene.toShortString();
            }
        } else {
            scene = "<none>";
        }

        if (isPreparedForDrawing()) {
            alpha = String.valueOf(getAlpha());
        } else {
            alpha = "<disabled>";
        }

        if (mParent != null) {
            parent = mParent.toShortString();
        } else {
            parent = "<none>";
        }
        if (mParent != null) {
            index = ", child=" + getIndexInParent();
        } else {
            index = "";
        }
        return toShortString()
                + " [x=" + mX
                + ", y=" + mY
                + ", z=" + mZ
                + ", w=" + mWidth
                + ", h=" + mHeight
                + ", bounds=(" + (mX + getPointX(0f)) + ", " + (mY + getPointY(0f))
                + ", " + (mX + getPointX(1f)) + ", " + (mY + getPointY(1f)) + ")"
                + ", visible=" + mVisible
                + ", culled=" + mCulled
                + ", alpha=" + alpha
                + ", descalpha=" + mDescendantAlpha
                + ", worldx=" + getWorldX()
                + ", worldy=" + getWorldY()
                + ", worldz=" + getWorldZ()
                + ", worldbounds=(" + (getWorldX() + getPointX(0f)) + ", "
                        + (getWorldY() + getPointY(0f))
                        + ", " + (getWorldX() + getPointX(1f)) + ", "
                        + (getWorldY() + getPointY(1f)) + ")"
                + ", scalingx=" + mScalingX
                + ", scalingy=" + mScalingY
                + ", drawnleft=" + left
                + ", drawntop=" + top
                + ", screenbounds=" + screen
                + ", order=" + mOrder
                + ", children=" + n
                + ", scene=" + scene
                + ", parent=" +  parent + index
                + "]";
    }

    /**
     * Simple class name and hashCode in hex, prefixed by the component name when one is set.
     */
    public String toShortString() {
        String name = getClass().getName();
        int dot = name.lastIndexOf('.');
        if (dot != -1) {
            name = name.substring(dot + 1);
        }
        name = name + "@" + Integer.toHexString(hashCode());

        if (mName != null) {
            name = mName + " (" + name + ")";
        }
        return name;
    }

    /**
     * Switching to 3D creates a new Camera at the default perspective and marks this component as
     * pushing a DrawingState, so descendants receive the camera. Any other projection drops the
     * camera, and setting the current projection again does nothing.
     */
    public void setCameraProjection(int projection) {
        if (projection != mProjection) {
            mProjection = projection;

            if (projection == PROJECTION_3D) {
                mCamera3d = new Camera();
                setCameraPerspective(1f);
                mAffectsDrawingState = true;
            } else {
                mCamera3d = null;
            }
        }
    }

    /**
     * Places the camera at a distance inversely proportional to scaling, so doubling scaling
     * halves the distance. The base distance is adjusted by the display metrics when a Context
     * exists, and scaling is clamped to at least 0.00001 before dividing. Below the checked API
     * level the camera location is left as it is.
     */
    public void setCameraPerspective(float scaling) {
        if (mCamera3d != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                float baseDistance = 6200.0f;
                if (mScene != null && mScene.getContext() != null) {
                    DisplayMetrics metrics = mScene.getContext().getResources().getDisplayMetrics();
                    baseDistance *= metrics.density / metrics.densityDpi;
                }
                scaling = scaling < 0.00001f ? 0.00001f : scaling;
                mCamera3d.setLocation(0.0f, 0.0f, baseDistance / scaling);
            }
        }
    }

    /**
     * Reads the X scale the camera applies to content moved to depth z; save and restore leave the
     * camera unchanged. Without a camera the result is 1.
     */
    public float getCameraPerspectiveScaling(float z) {
        if (mCamera3d != null) {
            Matrix m = new Matrix();
            mCamera3d.save();
            mCamera3d.translate(0, 0, z);
            mCamera3d.getMatrix(m);
            mCamera3d.restore();
            float[] vals = new float[9];
            m.getValues(vals);
            return vals[Matrix.MSCALE_X];
        }
        return 1.0f;
    }

    /**
     * Includes this component itself, then walks up to the nearest ancestor that owns a camera.
     */
    public Component findCameraComponent() {
        Component c = this;
        while (c != null) {
            if (c.mCamera3d != null) {
                return c;
            }
            c = c.mParent;
        }
        return null;
    }

    public void setHighQuality(boolean highQuality) {
        mHighQuality = highQuality;
    }

    public boolean isHighQuality() {
        return mHighQuality;
    }

    /**
     * When false, draw rounds this component's position and pivot offset to whole pixels.
     */
    public void setDrawOnSubpixels(boolean drawOnSubpixels) {
        mDrawOnSubPixels = drawOnSubpixels;
    }

    /**
     * Creates a paint with bitmap filtering and anti-aliasing on newer platforms and keeps an
     * existing paint. Through setPaint, a new default paint, which is opaque, also clears
     * mTransparent.
     */
    public void prepareForDrawing() {
        mPreparedForDrawing = true;
        if (mPaint == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setPaint(new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
            } else {
                setPaint(new Paint());
            }
        }
    }

    public boolean isPreparedForDrawing() {
        return mPreparedForDrawing;
    }

    public ComponentListeners getListeners() {
        if (mComponentListeners == null) {
            mComponentListeners = new ComponentListeners();
        }

        return mComponentListeners;
    }

    /**
     * Creating the debug object also prepares the component, so drawSelf, where debug rendering
     * happens, is reached on the translate path.
     */
    public ComponentDebug getDebug() {
        if (mDebug == null) {
            mDebug = new ComponentDebug(this);

            if (!isPreparedForDrawing()) {
                prepareForDrawing();
            }
        }

        return mDebug;
    }

    public void setKeepUpdatedTransformMatrix(boolean enabled) {
        mKeepTransformMatrix = enabled;
    }

    public Matrix getTransformMatrix() {
        return mTransformMatrix;
    }

    /**
     * When enabled, every iterator() call returns the same object after resetting it, so two
     * iterations in progress at once share one position.
     */
    public void setFastIteration(boolean enabled) {
        if (enabled) {
            if (mFastIterator == null) {
                mFastIterator = new ComponentIterator<Component>();
            }
        } else {
            mFastIterator = null;
        }
    }

    /**
     * Iterates the direct children with an unchecked cast to T for each element, so a child of
     * another type fails only where the caller uses it.
     */
    public <T extends Component> ComponentIterator<T> iterator(Class<T> type) {
        return new ComponentIterator<T>();
    }

    @Override
    public Iterator<Component> iterator() {
        final ComponentIterator<Component> it;

        if (mFastIterator != null) {
            mFastIterator.reset();
            it = mFastIterator;
        } else {
            it = new ComponentIterator<Component>();
        }

        return it;
    }

    /**
     * Checks only that the list exists, not that it is non-empty.
     */
    protected void assertHasChildren() {
        if (mChildren == null) {
            throw new IllegalStateException("Component has no children." + print());
        }
    }

    protected void assertContext() {
        if (mScene == null || mScene.getContext() == null) {
            throw new IllegalStateException("A Scene with a Context must be provided." + print());
        }
    }

    private String print() {
        return " Component: " + this;
    }

    public interface TextComponent {
        CharSequence getText();
    }

    public interface BitmapComponent {
        Bitmap getBitmap();
    }

    /**
     * Walks the direct children by index and records the count at creation or reset, so children
     * added during iteration are not reached. Being Iterable itself, it can be used directly in a
     * for-each loop.
     */
    protected class ComponentIterator<T> implements Iterator<T>, Iterable<T> {
        private int mIndex;
        private int mSize;

        {
            mSize = mChildren != null ? mChildren.size() : 0;
        }

        public void reset() {
            mIndex = 0;
            mSize = mChildren != null ? mChildren.size() : 0;
        }

        @Override
        public boolean hasNext() {
            return mIndex < mSize;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T next() {
            return (T) mChildren.get(mIndex++);
        }

        /**
         * Must follow next(). After next() returned index 2, the child at index 2 is removed, the
         * index goes back to 2 and the size drops by one, so the following child is not skipped.
         */
        @Override
        public void remove() {
            removeChildAt(mIndex - 1);
            --mIndex;
            --mSize;
        }

        @Override
        public Iterator<T> iterator() {
            return this;
        }
    }

    /**
     * One level of inherited drawing settings. Levels form a linked chain that is reused across
     * frames: createFrom fills and returns the next level instead of allocating, and every level
     * shares the first level's Temps, so only one scratch matrix and rectangle exist per chain.
     */
    protected static class DrawingState {
        protected Camera mCamera3d;
        protected RectF mCullingArea;
        protected float mDescendantAlpha = 1.0f;

        protected DrawingState mNext;

        protected Temps mTemps;

        protected static class Temps {
            protected Matrix mMatrix = new Matrix();
            protected RectF mRect = new RectF();
        }

        public DrawingState() {
            mTemps = new Temps();
        }

        private DrawingState(Temps scratch) {
            mTemps = scratch;
        }

        /**
         * Preallocates maxDepth further levels that share the same Temps, so 3 gives a chain of 4
         * states; deeper pushes still allocate lazily in createFrom.
         */
        public DrawingState(int maxDepth) {
            this();
            DrawingState prev = this;
            for (int i = 0; i < maxDepth; i++) {
                DrawingState next = new DrawingState(this.mTemps);
                prev.mNext = next;
                prev = next;
            }
        }

        /**
         * Fills the next level from this one and the component. An inherited camera wins over the
         * component's own, the component's culling area replaces the inherited one when set, and
         * alphas multiply, so 0.5 under 0.8 gives 0.4. A level is overwritten on every push, so
         * the next sibling subtree reuses it after the previous one has finished.
         */
        public DrawingState createFrom(Component component) {
            if (mNext == null) {
                mNext = new DrawingState(this.mTemps);
            }

            mNext.mCamera3d = (mCamera3d == null) ? component.mCamera3d : mCamera3d;
            mNext.mCullingArea = (component.mCullingArea != null) ? component.mCullingArea : mCullingArea;
            mNext.mDescendantAlpha = component.mDescendantAlpha * this.mDescendantAlpha;
            return mNext;
        }

        /**
         * Resets the camera and culling area but leaves the descendant alpha as it is.
         */
        public void clear() {
            mCamera3d = null;
            mCullingArea = null;
        }
    }
}
