package com.velnenor.flix.components.modifiers;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;

/**
 * Helper modifier for automatic component positioning.
 *
 */
public class PlaceModifier extends ComponentModifier {

    /**
     * Pivot point used when anchor point has not been set.
     */
    protected static final float PIVOT_POINT = Float.NEGATIVE_INFINITY;

    private float mMyPointX;
    private float mMyPointY;
    private int mMyEdge;
    private float mAgainstPointX;
    private float mAgainstPointY;
    private int mAgainstEdge;

    private float mOffsetX;
    private float mOffsetY;

    protected ComponentListeners.BoundsChangeListener mBoundsChangeListener;

    /**
     * Creates a PlaceModifier with center position as default.
     */
    public PlaceModifier() {
        this(null);
    }

    /**
     * Creates PlaceModifier with centered position and size to follow.
     *
     * @param target Component to follow.
     */
    public PlaceModifier(Component target) {
        // A null target makes the modifier follow the component it is added to.
        super(target);
        // Default places the component's center on the target's center.
        place(0.5f, 0.5f, 0.5f, 0.5f);
        mBoundsChangeListener = new ComponentListeners.BoundsChangeListener() {
            @Override
            public void onSizeChanged(Component component, float width, float height) {
                PlaceModifier.this.apply(component, width, height);
            }
        };
    }

    /**
     * Sets the point to position the component.
     * The point is relative to its target.
     *
     * @param againstPointX x-coordinate in range [0-1]
     * @param againstPointY y-coordinate in range [0-1]
     *
     * @return This PlaceModifier
     */
    public PlaceModifier place(float againstPointX, float againstPointY) {
        // Passing PIVOT_POINT leaves the component's own pivot point unchanged.
        return place(PIVOT_POINT, PIVOT_POINT, 0,
                     againstPointX, againstPointY, 0);
    }

    /**
     * Sets the point to position the component.
     * The point is relative to its target.
     *
     * @param againstPointX x-coordinate in range [0-1]
     * @param againstPointY y-coordinate in range [0-1]
     * @param againstEdge Target edge to position against
     *
     * @return This PlaceModifier
     */
    public PlaceModifier place(float againstPointX, float againstPointY, int againstEdge) {
        return place(PIVOT_POINT, PIVOT_POINT, 0,
                     againstPointX, againstPointY, againstEdge);
    }

    /**
     * Sets the point to position the component against its target.
     * Both points are relative.
     *
     * @param myPointX Pivot point x-coordinate
     * @param myPointY Pivot point y-coordinate
     * @param againstPointX x-coordinate in range [0-1] to align against
     * @param againstPointY y-coordinate in range [0-1] to align against
     *
     * @return This PlaceModifier
     */
    public PlaceModifier place(float myPointX, float myPointY,
                               float againstPointX, float againstPointY) {
        return place(myPointX, myPointY, 0,
                     againstPointX, againstPointY, 0);
    }

    /**
     * Sets the point to position the component against its target.
     * Both points are relative.
     *
     * @param myPointX Pivot point x-coordinate
     * @param myPointY Pivot point y-coordinate
     * @param myEdge Relative pivot point edge
     * @param againstPointX x-coordinate in range [0-1] to align against
     * @param againstPointY y-coordinate in range [0-1] to align against
     * @param againstEdge Target edge to align against
     *
     * @return This PlaceModifier
     */
    public PlaceModifier place(float myPointX, float myPointY, int myEdge,
                               float againstPointX, float againstPointY, int againstEdge) {
        // Stores the placement only; it takes effect on the next apply or size change of the
        // target.
        mMyPointX = myPointX;
        mMyPointY = myPointY;
        mMyEdge = myEdge;
        mAgainstPointX = againstPointX;
        mAgainstPointY = againstPointY;
        mAgainstEdge = againstEdge;

        return this;
    }

    /**
     * Sets an absolute position offset to be applied to the position.
     *
     * @param offsetX Offset x-coordinate
     * @param offsetY Offset y-coordinate
     *
     * @return This PlaceModifier
     */
    public PlaceModifier setPositionOffset(float offsetX, float offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;

        return this;
    }

    @Override
    protected void onAddedTo(Component component) {
        // getTarget() must be non-null here; with no target set it is the component itself.
        apply();
        // Registered on the target, so removal must find the same target; changing it while added
        // leaves the listener on the old one.
        getTarget().getListeners().addListener(mBoundsChangeListener);
    }

    @Override
    protected void onRemovedFrom(Component component) {
        getTarget().getListeners().removeListener(mBoundsChangeListener);
    }

    /**
     * Applies the place modifier effect to the component.
     */
    public void apply() {
        Component target = getTarget();
        apply(target, target.getWidth(), target.getHeight());
    }

    /**
     * Applies the place modifier effect to the component.
     *
     * @param target Component to follow for the position
     * @param width Width from the target
     * @param height Height from the target
     */
    protected void apply(Component target, float width, float height) {
        float otherX = target.getPointX(mAgainstPointX, mAgainstEdge);
        float otherY = target.getPointY(mAgainstPointY, mAgainstEdge);
        // Only the x value is checked; both coordinates are set together by every place overload.
        if (mMyPointX == PIVOT_POINT) {
            // The offset is in absolute units and is added after the relative point is resolved on
            // the target.
            getComponent().setPosition(mOffsetX + otherX,  mOffsetY + otherY);
        } else {
            getComponent().setPosition(mOffsetX + otherX,  mOffsetY + otherY,
                                       mMyPointX, mMyPointY, mMyEdge);
        }
    }
}
