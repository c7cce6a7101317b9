package com.velnenor.flix.components.util;

import android.graphics.RectF;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.debug.FlixConfiguration;
import com.velnenor.flix.debug.FlixUsageWarnings;

/**
 * Rules for this Layouter.
 * <ul>
 * <li>All placements specific to one dimension only moves in that dimension, so you can chain them.
 * Otherwise it is fixed.
 * <li>The component's point specifier always refers to it's own size. This means that you can
 * layout against other components outer edges while at the same time aligning yourself against that
 * one's inner point.
 * <li>If, at any time, you give a component a parent which you subsequently add the first component
 * to, remember that its' coordinates will be the global coordinate regardless of that.
 * </ul>
 */
public class Layouter {

    // Enum contraption for edge variables
    public static final int EDGE_DEFAULT = 0;
    /**
     * EDGE_OUTER and EDGE_DEFAULT share the value 0, so the default edge is the outer edge. The
     * values are passed unchanged to getPointX/getPointY.
     */
    public static final int EDGE_OWN = 1;
    public static final int EDGE_OUTER = 0;
    public static final int EDGE_INNER = 2;

    /**
     * <em>x = 0, y = 0</em>
     */
    public static final float TOP = 0;

    /**
     * <em>x = 0, y = 0</em>
     */
    public static final float LEFT = 0;

    /**
     * <em>x = 0.5, y = 0.5</em>
     */
    public static final float CENTER = 0.5f;

    /**
     * <em>x = 1.0, y = 1.0</em>
     */
    public static final float RIGHT = 1;

    /**
     * <em>x = 1.0, y = 1.0</em>
     */
    public static final float BOTTOM = 1;

    /**
     * Set destination component to this for it to remain unchanged relative its parent.
     */
    public static final float UNCHANGED = Float.MIN_VALUE;

    private Layouter() {
    }

    /**
     * Places the pivot point of myComponent at the given point of against.
     */
    public static void place(Component myComponent, Component against,
            float againstPointX, float againstPointY) {
        // myComponent's own pivot point is used as the point to align.
        place(myComponent, myComponent.getPivotPointX(), myComponent.getPivotPointY(), EDGE_DEFAULT,
                against, againstPointX, againstPointY, EDGE_DEFAULT);
    }

    /**
     * Places the pivot point of myComponent at the given point of against, using the given edge
     * of against.
     */
    public static void place(Component myComponent, Component against,
            float againstPointX, float againstPointY, int againstEdge) {
        place(myComponent, myComponent.getPivotPointX(), myComponent.getPivotPointY(), EDGE_DEFAULT,
                against, againstPointX, againstPointY, againstEdge);
    }

    /**
     * Places the given point of myComponent at the given point of against.
     */
    public static void place(Component myComponent, float myPointX, float myPointY,
            Component against, float againstPointX, float againstPointY) {
        place(myComponent, myPointX, myPointY, EDGE_DEFAULT,
                against, againstPointX, againstPointY, EDGE_DEFAULT);
    }

    /**
     * Places the given point of myComponent, using its given edge, at the given point of against.
     */
    public static void place(Component myComponent, float myPointX, float myPointY, int myEdge,
            Component against, float againstPointX, float againstPointY) {
        place(myComponent, myPointX, myPointY, myEdge,
                against, againstPointX, againstPointY, EDGE_DEFAULT);
    }

    /**
     * Places the given point of myComponent at the given point of against, using the given edge
     * of against.
     */
    public static void place(Component myComponent, float myPointX, float myPointY,
            Component against, float againstPointX, float againstPointY, int againstEdge) {
        place(myComponent, myPointX, myPointY, EDGE_DEFAULT,
                against, againstPointX, againstPointY, againstEdge);
    }

    /**
     * Do not be scared of this method, it is very simple. Combine your own corner with their
     * corner. Use {@link #UNCHANGED} for a point to leave that axis as it is.
     */
    public static void place(Component myComponent, float myPointX, float myPointY, int myEdge,
            Component against, float againstPointX, float againstPointY, int againstEdge) {
        if (myComponent == null) {
            throw new IllegalArgumentException("Component to place must not be null.");
        }
        if (against == null) {
            throw new IllegalArgumentException("Component to place against must not be null.");
        }
        // Debug builds only warn here; the placement still runs.
        if (FlixConfiguration.sDebugEnabled) {
            warnPlaceBeforeAddingToParent(myComponent);
        }
        // Calculate destination
        float worldAgainstX = Float.MIN_VALUE;
        // Float.MIN_VALUE is the UNCHANGED sentinel, the smallest positive float, so 0 (LEFT/TOP)
        // remains a real point. An axis stays at the sentinel when either point on it is
        // UNCHANGED, and placeAt then leaves that axis alone.
        float worldAgainstY = Float.MIN_VALUE;
        if (againstPointX != Float.MIN_VALUE && myPointX != Float.MIN_VALUE) {
            // The world position of against's point, e.g. world X 100 plus point offset 40 gives
            // 140.
            worldAgainstX = against.getWorldX() + against.getPointX(againstPointX, againstEdge);
        }
        if (againstPointY != Float.MIN_VALUE && myPointY != Float.MIN_VALUE) {
            worldAgainstY = against.getWorldY() + against.getPointY(againstPointY, againstEdge);
        }
        placeAt(myComponent, myPointX, myPointY, myEdge, worldAgainstX, worldAgainstY);
    }

    /**
     * Set your new position on the X-axis so that it lies in between two existing objects.
     */
    public static void placeBetweenX(float positionBetweenAB,
            Component myComponent, float myPoint,
            Component a, float aPoint, Component b, float bPoint) {
        placeBetweenX(positionBetweenAB,
                myComponent, myPoint, EDGE_DEFAULT,
                a, aPoint, EDGE_DEFAULT,
                b, bPoint, EDGE_DEFAULT);
    }

    /**
     * Set your new position on the X-axis so that it lies in between two existing objects.
     */
    public static void placeBetweenX(float positionBetweenAB,
            Component myComponent, float myPoint, int myEdge,
            Component a, float aPoint, int aEdge, Component b, float bPoint, int bEdge) {
        if (FlixConfiguration.sDebugEnabled) {
            warnPlaceBeforeAddingToParent(myComponent);
        }
        float aX = a.getWorldX() + a.getPointX(aPoint, aEdge);
        float bX = b.getWorldX() + b.getPointX(bPoint, bEdge);
        // Linear interpolation: 0 gives a, 1 gives b, and values outside 0..1 extrapolate.
        // Example: aX 100, bX 300 and 0.25 give 150.
        float cX = aX + (bX - aX) * positionBetweenAB;
        // The sentinel on Y leaves the Y position unchanged.
        placeAt(myComponent, myPoint, Float.MIN_VALUE, myEdge, cX, Float.MIN_VALUE);
    }

    /**
     * Set your new position on the Y-axis so that it lies in between two existing objects.
     */
    public static void placeBetweenY(float positionBetweenAB,
            Component myComponent, float myPoint,
            Component a, float aPoint, Component b, float bPoint) {
        placeBetweenY(positionBetweenAB,
                myComponent, myPoint, EDGE_DEFAULT,
                a, aPoint, EDGE_DEFAULT,
                b, bPoint, EDGE_DEFAULT);

    }

    /**
     * Set your new position on the Y-axis so that it lies in between two existing objects.
     */
    public static void placeBetweenY(float positionBetweenAB, Component myComponent, float myPoint,
            int myEdge,
            Component a, float aPoint, int aEdge, Component b, float bPoint, int bEdge) {
        if (FlixConfiguration.sDebugEnabled) {
            warnPlaceBeforeAddingToParent(myComponent);
        }
        float aY = a.getWorldY() + a.getPointY(aPoint, aEdge);
        float bY = b.getWorldY() + b.getPointY(bPoint, bEdge);
        float cY = aY + (bY - aY) * positionBetweenAB;
        placeAt(myComponent, Float.MIN_VALUE, myPoint, myEdge, Float.MIN_VALUE, cY);
    }

    /**
     * Move component's pivot point to the world position destX, destY.
     */
    public static void placeAt(Component component, float destX, float destY) {
        placeAt(component, component.getPivotPointX(), component.getPivotPointY(), EDGE_DEFAULT,
                destX, destY);
    }

    /**
     * Same as the full placeAt with EDGE_DEFAULT.
     */
    public static void placeAt(Component component, float pointX, float pointY,
            float destWorldX, float destWorldY) {
        placeAt(component, pointX, pointY, EDGE_DEFAULT, destWorldX, destWorldY);
    }

    /**
     * Moves the component so that its given point lies at the given world position. Use
     * {@link #UNCHANGED} to leave an axis as it is.
     */
    public static void placeAt(Component component, float pointX, float pointY, int edge,
            float destWorldX, float destWorldY) {
        if (component == null) {
            throw new IllegalArgumentException("Component to layout must not be null.");
        }
        // The place at rule is: Be simple, and isolated. i.e. you should never have to guess where
        // this will move your component. The "Animation rule" is: Don't include the current
        // position in your equation unless you intent to do an animation. The equations must
        // guarantee some predictability. This function, in particular emphasizes the simplicity and
        // specificity advantages of framing it the proper way (i.e. excluding current position)
        float destX = component.getX();
        // The parent's world offset is derived as world minus local. Example: world 150 and local
        // 50 give parent 100. To put point offset 20 at world 300, destX = 300 - 100 - 20 = 180.
        if (destWorldX != Float.MIN_VALUE && pointX != Float.MIN_VALUE) {
            float parentX = component.getWorldX() - component.getX();
            destX = destWorldX - parentX - component.getPointX(pointX, edge);
        }
        float destY = component.getY();
        if (destWorldY != Float.MIN_VALUE && pointY != Float.MIN_VALUE) {
            float parentY = component.getWorldY() - component.getY();
            destY = destWorldY - parentY - component.getPointY(pointY, edge);
        }
        // Both axes are set in one call. An unchanged axis keeps its current local value.
        component.setPosition(destX, destY);
    }

    /**
     * Moves the children so that the given point of the bounds of all descendants lies at the
     * given point of the envelope. Use {@link #UNCHANGED} as descendantsPivotX or
     * descendantsPivotY to avoid change in x or y.
     */
    public static void placeDescendants(float descendantsPivotX, float descendantsPivotY,
            Component envelop,
            float envelopPointX, float envelopPointY) {
        placeDescendants(descendantsPivotX, descendantsPivotY, envelop, envelopPointX,
                envelopPointY, EDGE_DEFAULT);
    }

    /**
     * Translate all childrens world coordinate x/y to the same relative position inside the
     * envelope. Ignores descendants of children.
     */
    public static void placeChildren(float descendantsPivotX, float descendantsPivotY,
            Component envelop,
            float envelopPointX, float envelopPointY, int envelopEdge) {
        placeChildren(descendantsPivotX, descendantsPivotY, envelop, envelopPointX, envelopPointY,
                envelopEdge, false);
    }

    /**
     * See {@link #placeDescendants(float, float, Component, float, float)}.
     */
    public static void placeDescendants(float descendantsPivotX, float descendantsPivotY,
            Component envelop,
            float envelopPointX, float envelopPointY, int envelopEdge) {
        placeChildren(descendantsPivotX, descendantsPivotY, envelop, envelopPointX,
                envelopPointY,
                envelopEdge, true);
    }

    /**
     * See {@link #placeDescendants(float, float, Component, float, float)}.
     */
    private static void placeChildren(float descendantsPivotX, float descendantsPivotY,
            Component envelop,
            float envelopPointX, float envelopPointY, int envelopEdge, boolean includeGrandChildren) {
        // Without children there are no bounds to measure and nothing moves.
        if (envelop.hasChildren()) {
            RectF descendantsBounds = envelop.measureBounds(false, true, includeGrandChildren);
            float dx = 0;
            if (descendantsPivotX != Float.MIN_VALUE
                    && envelopPointX != Float.MIN_VALUE) {
                // This moves the bounds point (left + width * pivot) onto the envelope point.
                // Example: left 10, width 40 and pivot 0.5 give 30; with an envelope point of 100,
                // dx = 70.
                dx = -descendantsBounds.left
                        - (descendantsBounds.width() * descendantsPivotX)
                        + envelop.getPointX(envelopPointX, envelopEdge);
            }
            float dy = 0;
            if (descendantsPivotY != Float.MIN_VALUE
                    && envelopPointY != Float.MIN_VALUE) {
                dy = -descendantsBounds.top
                        - (descendantsBounds.height() * descendantsPivotY)
                        + envelop.getPointY(envelopPointY, envelopEdge);
            }
            // Only the children move; the envelope keeps its own position and size.
            envelop.moveChildren(dx, dy);
        }
    }

    /**
     * Measures the distance from a's point to b's point along the X-axis.
     */
    public static float measureBetweenX(Component a, float aPivot, Component b, float bPivot) {
        return measureBetweenX(a, aPivot, EDGE_DEFAULT, b, bPivot, EDGE_DEFAULT);
    }

    /**
     * Measures the distance from a's point to b's point along the X-axis.
     */
    public static float measureBetweenX(Component a, float aPivot, int aEdge, Component b,
            float bPivot, int bEdge) {
        float aX = a.getWorldX() + a.getPointX(aPivot, aEdge);
        float bX = b.getWorldX() + b.getPointX(bPivot, bEdge);
        // Signed result: positive when b's point lies right of a's.
        return bX - aX;
    }

    /**
     * See {@link #measureBetweenX}
     */
    public static float measureBetweenY(Component a, float aPivot, Component b, float bPivot) {
        return measureBetweenY(a, aPivot, EDGE_DEFAULT, b, bPivot, EDGE_DEFAULT);
    }

    /**
     * See {@link #measureBetweenX}
     */
    public static float measureBetweenY(Component a, float aPivot, int aEdge,
            Component b, float bPivot, int bEdge) {
        float aY = a.getWorldY() + a.getPointY(aPivot, aEdge);
        float bY = b.getWorldY() + b.getPointY(bPivot, bEdge);
        return bY - aY;
    }

    /**
     * Simply envelop all its children.
     */
    public static void envelopChildren(Component component, boolean includeGrandChildren) {
        // Resize first so that centering uses the new size.
        component.setSizeToChildren(includeGrandChildren);
        placeChildren(CENTER, CENTER, component, CENTER, CENTER,
                EDGE_OWN, includeGrandChildren);
    }

    public static void envelopDescendants(Component component) {
        envelopChildren(component, true);
    }

    /**
     * Simply envelop the other component.
     */
    public static void envelop(Component myComponent, Component other) {
        myComponent.setSizeTo(other, false);
        // If other is inside myComponent, this move drags other along with it.
        place(myComponent, CENTER, CENTER, other, CENTER, CENTER);
        // Moving the children back by the difference returns other to where it was, with
        // myComponent now covering it.
        if (other.isDescendantOf(myComponent)) {
            float myWorldX = myComponent.getWorldX();
            float myWorldY = myComponent.getWorldY();
            float otherWorldX = other.getWorldX();
            float otherWorldY = other.getWorldY();
            float dx = myWorldX - otherWorldX;
            float dy = myWorldY - otherWorldY;
            myComponent.moveChildren(dx, dy);
        }
    }

    /**
     * Aligns a single component.
     */
    public static void snapToPixel(Component component) {
        float absoluteNotRelativePosX = component.getWorldX() + component.getPointX(LEFT);
        float absoluteNotRelativePosY = component.getWorldY() + component.getPointY(TOP);
        // Rounds to the nearest whole pixel: 10.4 moves by -0.4 and 10.5 moves by +0.5.
        float distanceToClosestIntX =
                Math.round(absoluteNotRelativePosX) - absoluteNotRelativePosX;
        float distanceToClosestIntY =
                Math.round(absoluteNotRelativePosY) - absoluteNotRelativePosY;
        component.move(distanceToClosestIntX, distanceToClosestIntY);
    }

    /**
     * Use this in badly behaving translations to pixel perfect stuff, e.g. scales, divides.
     * @param directionX Give the direction in x you want to put this in
     * @param directionY Give the direction in y you want to put this in
     */
    public static void snapToPixel(Component component, float directionX, float directionY) {
        float absoluteNotRelativePosX = component.getWorldX() + component.getPointX(LEFT);
        float absoluteNotRelativePosY = component.getWorldY() + component.getPointY(TOP);
        // The direction biases the floor. At 10.3, a direction of 0.5 snaps to 10 (-0.3) and a
        // direction of 1 snaps to 11 (+0.7).
        float distanceToClosestIntX =
                (float) Math.floor(absoluteNotRelativePosX + directionX)
                        - absoluteNotRelativePosX;
        float distanceToClosestIntY =
                (float) Math.floor(absoluteNotRelativePosY + directionY)
                        - absoluteNotRelativePosY;
        component.move(distanceToClosestIntX, distanceToClosestIntY);
    }

    /**
     * Aligns a complete chain.
     */
    public static void snapDescendantsToPixel(Component component) {
        // Each child is snapped before its descendants, so their world positions are measured
        // after the parent's shift. The component passed in is not moved itself.
        int nChildren = component.getNbrChildren();
        for (int i = 0; i < nChildren; i++) {
            Component child = component.getChild(i);
            snapToPixel(child);
            snapDescendantsToPixel(child);
        }
    }

    public static void changeCoordinateSystem(Component component, Component toParent) {
        // TODO: not implemented yet, does nothing.
    }

    public static void changeCoordinateSystem(Component component, Component fromParent,
            Component toParent) {
        // TODO: not implemented yet, does nothing.
    }

    private static void warnPlaceBeforeAddingToParent(Component component) {
        // Only components without a parent trigger the warning.
        if (component.getParent() == null) {
            FlixUsageWarnings.LayouterWarnings.placeBeforeAddingToParent(component);
        }
    }
}
