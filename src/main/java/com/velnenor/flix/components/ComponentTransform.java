package com.velnenor.flix.components;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Utility class providing functions to transform components and project points to a transformed
 * component. All methods assume an anchor point of {0, 0} for each component,
 * i.e. the top-left corner.
 */
public class ComponentTransform {
    private ComponentTransform() {
    }

    /**
     * These shared scratch buffers avoid allocation per call. Every use locks the buffer itself,
     * so concurrent callers wait on each other rather than overwrite it.
     */
    private static float[] TEMP_FLOATS_8 = new float[8];
    private static float[] TEMP_FLOATS_9 = new float[9];
    private static float[] TEMP_FLOATS_2 = new float[2];
    private static RectF TEMP_RECT1 = new RectF();
    private static RectF TEMP_RECT2 = new RectF();

    /**
     * Transforms a rectangle and stores the resulting points in a float array. The order of the
     * points in the result are top-left, bottom-left, top-right and finally bottom-right.
     * @param left The left coordinate of the rectangle.
     * @param top The top coordinate of the rectangle.
     * @param right The right coordinate of the rectangle.
     * @param bottom The bottom coordinate of the rectangle.
     * @param matrix The transformation.
     * @param outPoints The float array in which the transformed points are stored. The array must
     * have a length of at least 8.
     */
    public static void transformRectangle(
            float left, float top, float right, float bottom, Matrix matrix, float[] outPoints) {
        outPoints[0] = left;
        outPoints[1] = top;
        outPoints[2] = left;
        outPoints[3] = bottom;
        outPoints[4] = right;
        outPoints[5] = top;
        outPoints[6] = right;
        outPoints[7] = bottom;
        // The points are transformed in place, which works because each x,y pair is read before
        // its slots are written.
        transformPoints(outPoints, 0, 4, matrix, outPoints);
    }

    /**
     * Transforms a point and stores the result in a float array.
     * @param pointX The x coordinate of the point to be transformed.
     * @param pointY The y coordinate of the point to be transformed.
     * @param matrix The transformation.
     * @param outPoints The float array in which the transformed point is stored. The array must
     * have a length of at least 2.
     */
    public static void transformPoint(float pointX, float pointY, Matrix matrix, float[] outPoints) {
        outPoints[0] = pointX;
        outPoints[1] = pointY;
        transformPoints(outPoints, 0, 1, matrix, outPoints);
    }

    /**
     * Transforms an array of points and stores the result in an array.
     * @param points The array of points to be transformed.
     * @param pointsIndex The start index of the points in the array.
     * @param pointsLength The number of points to transform.
     * @param matrix The transformation.
     * @param outPoints The float array in which the transformed points are stored. The array must
     * have a length of at least the same as the length of the array of points to transform, or a
     * length of at least 2*pointsLength to account for the number of points.
     */
    public static void transformPoints(float[] points, int pointsIndex, int pointsLength,
                                          Matrix matrix, float[] outPoints) {
        // The getValues layout is row-major, [scaleX, skewX, transX, skewY, scaleY, transY,
        // persp0, persp1, persp2]. For a plain translate by (10, 20), the point (1, 1) becomes
        // (11, 21) with a divisor of 1.
        synchronized (TEMP_FLOATS_9) {
            float[] m = TEMP_FLOATS_9;
            matrix.getValues(m);
            // The index counts floats, while the length counts points, so the end is index plus
            // twice the length. For example, index 0 with 4 points ends at 8. The output uses the
            // same indices as the input.
            final int end = pointsIndex + pointsLength * 2;
            for (int i = pointsIndex; i < end; i += 2) {
                float x = points[i];
                float y = points[i + 1];
                float newX = m[0] * x + m[1] * y  + m[2];
                float newY = m[3] * x + m[4] * y  + m[5];
                // Perspective divide
                float perspective = m[6] * x + m[7] * y  + m[8];
                // A zero divisor leaves the point undivided instead of producing infinity or NaN.
                if (perspective != 0) {
                    float invPerspective = 1f / perspective;
                    newX *= invPerspective;
                    newY *= invPerspective;
                }
                outPoints[i] = newX;
                outPoints[i + 1] = newY;
            }
        }
    }

    /**
     * Projects a point onto a triangle in 2D space. This is done by calculating the
     * barycentric coordinates for the closest point on the triangle.
     * @param pointX The x coordinate of the point.
     * @param pointY The y coordinate of the point.
     * @param pointAX The x coordinate of the first point on the triangle.
     * @param pointAY The y coordinate of the first point on the triangle.
     * @param pointBX The x coordinate of the second point on the triangle.
     * @param pointBY The y coordinate of the second point on the triangle.
     * @param pointCX The x coordinate of the third point on the triangle.
     * @param pointCY The y coordinate of the third point on the triangle.
     * @param outCoords The float array in which the coordinates are stored. The array should be at
     * least 2 wide.
     * @return The boolean which is true if the point is inside the triangle, false otherwise.
     */
    public static boolean projectPointOnTriangle(float pointX, float pointY,
            float pointAX, float pointAY,
            float pointBX, float pointBY,
            float pointCX, float pointCY,
            float[] outCoords) {
        // The edge A to C is axis u and the edge A to B is axis v. Solving v2 = u*v0 + v*v1 by dot
        // products gives the coordinates. For A=(0,0), B=(0,2), C=(2,0) and the point (1,0.5),
        // this gives u=0.5 and v=0.25, which is inside.
        float v0X = pointCX - pointAX;
        float v0Y = pointCY - pointAY;
        float v1X = pointBX - pointAX;
        float v1Y = pointBY - pointAY;
        float v2X = pointX - pointAX;
        float v2Y = pointY - pointAY;
        float dot00 = v0X * v0X + v0Y * v0Y;
        float dot01 = v0X * v1X + v0Y * v1Y;
        float dot02 = v0X * v2X + v0Y * v2Y;
        float dot11 = v1X * v1X + v1Y * v1Y;
        float dot12 = v1X * v2X + v1Y * v2Y;
        // Collinear or coincident corners make this zero, so u and v come out infinite or NaN and
        // the point is reported as not inside.
        float invDenominator = 1f / (dot00 * dot11 - dot01 * dot01);
        float u = (dot11 * dot02 - dot01 * dot12) * invDenominator;
        float v = (dot00 * dot12 - dot01 * dot02) * invDenominator;
        if (outCoords != null) {
            outCoords[0] = u;
            outCoords[1] = v;
        }
        // The strict upper bound excludes points on the B-C edge, while points on the A-B and A-C
        // edges count as inside.
        return u >= 0 && v >= 0 && u + v < 1;
    }

    /**
     * Projects a point onto a rectangle in 2D space, spanned by the corner A and its two
     * adjacent corners B and C. This is done by calculating the coordinates of the point along
     * the edges from A to C and from A to B.
     * @param pointX The x coordinate of the point.
     * @param pointY The y coordinate of the point.
     * @param pointAX The x coordinate of the first point on the rectangle.
     * @param pointAY The y coordinate of the first point on the rectangle.
     * @param pointBX The x coordinate of the second point on the rectangle.
     * @param pointBY The y coordinate of the second point on the rectangle.
     * @param pointCX The x coordinate of the third point on the rectangle. The fourth point is
     * not supplied directly, but can be calculated from these three.
     * @param pointCY The y coordinate of the third point on the rectangle.
     * @param outCoords The float array in which the coordinates are stored. The array should be at
     * least 2 wide.
     * @return The boolean which is true if the point is inside the rectangle, false otherwise.
     */
    public static boolean projectPointOnRectangle(
            float pointX, float pointY,
            float pointAX, float pointAY,
            float pointBX, float pointBY,
            float pointCX, float pointCY,
            float[] outCoords) {
        // The lock covers the write into the scratch pair and the reads of it.
        synchronized (TEMP_FLOATS_2) {
            if (outCoords == null) {
                outCoords = TEMP_FLOATS_2;
            }
            // The triangle result is ignored, because the same u and v, each bounded to [0,1),
            // describe the parallelogram spanned by A, B and C.
            projectPointOnTriangle(pointX, pointY,
                    pointAX, pointAY,
                    pointBX, pointBY,
                    pointCX, pointCY,
                    outCoords);
            float u = outCoords[0];
            float v = outCoords[1];
            return u >= 0 && v >= 0 && u < 1 && v < 1;
        }
    }

    /**
     * Calculates the axis-aligned bounding rectangle of the points.
     * @param points The float array containing the points to fit a bounding rectangle to.
     * The points must have at least 2 dimensions, and the y-coordinate must follow the
     * x-coordinate. This can be used to calculate the bounding rectangle of several points by
     * merging the transformRectangle and calculateBoundingRect methods, and using that as
     * input array.
     * @param pointsIndex The start index of the points in the array.
     * @param pointsLength The number of floats to consider.
     * @param outRect The RectF in which the bounding rectangle points are stored.
     */
    public static void calculateBoundingRect(float[] points, int pointsIndex, int pointsLength,
            RectF outRect) {
        // With zero points the result stays at the infinities, an inverted rectangle.
        float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
        float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY;
        // Unlike transformPoints, the length here counts floats, not points, so 8 means four
        // corners.
        final int end = pointsIndex + pointsLength;
        for (int i = pointsIndex; i < end; i += 2) {
            float x = points[i];
            float y = points[i + 1];
            minX = x < minX ? x : minX;
            maxX = x > maxX ? x : maxX;
            minY = y < minY ? y : minY;
            maxY = y > maxY ? y : maxY;
        }
        outRect.left = minX;
        outRect.top = minY;
        outRect.right = maxX;
        outRect.bottom = maxY;
    }

    /**
     * Calculates if a point is inside the axis-aligned bounding rectangle of the points.
     * @param pointX The x coordinate of the point.
     * @param pointY The y coordinate of the point.
     * @param points The float array containing the points to fit a bounding rectangle to.
     * The points must have at least 2 dimensions, and the y-coordinate must follow the
     * x-coordinate. This can be used to calculate the bounding rectangle of several points by
     * merging the transformRectangle and calculateBoundingRect methods, and using that as
     * input array.
     * @param pointsIndex The start index of the points in the array.
     * @param pointsLength The number of floats to consider.
     * @return The boolean which is true if the point is inside the bounding rectangle or false
     * otherwise.
     */
    public static boolean intersectPointWithBoundingRect(float pointX, float pointY,
            float[] points, int pointsIndex, int pointsLength) {
        float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
        float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY;
        final int end = pointsIndex + pointsLength;
        for (int i = pointsIndex; i < end; i += 2) {
            float x = points[i];
            float y = points[i + 1];
            minX = x < minX ? x : minX;
            maxX = x > maxX ? x : maxX;
            minY = y < minY ? y : minY;
            maxY = y > maxY ? y : maxY;
        }
        // The bounds are inclusive, so points on the edge count as inside. This check is a cheap
        // pre-test before the exact projection.
        return pointX >= minX && pointX <= maxX && pointY >= minY && pointY <= maxY;
    }

    /**
     * Projects a point in screen coordinates onto a component, using the component's internal
     * bounds.
     * @param component The component.
     * @param pointX The x coordinate of the point.
     * @param pointY The y coordinate of the point.
     * @param outCoords The float array in which the coordinates are stored. The array should be at
     * least 2 wide.
     * @return the boolean which is true if the point is inside the component, false otherwise.
     */
    public static boolean projectScreenPointOnComponent(Component component, float pointX,
            float pointY, float[] outCoords) {
        return projectScreenPointOnComponent(component, Component.EDGE_OWN,
                pointX, pointY, true, outCoords);
    }

    /**
     * Projects a point in screen coordinates onto a component, using the component's internal
     * bounds.
     * @param component The component.
     * @param pointX The x coordinate of the point.
     * @param pointY The y coordinate of the point.
     * @param forceProjection Whether the coordinates are stored even if the point is outside the
     * component.
     * @param outCoords The float array in which the coordinates are stored. The array should be at
     * least 2 wide.
     * @return the boolean which is true if the point is inside the component, false otherwise.
     */
    public static boolean projectScreenPointOnComponent(Component component, float pointX,
            float pointY, boolean forceProjection, float[] outCoords) {
        return projectScreenPointOnComponent(component, Component.EDGE_OWN,
                pointX, pointY, forceProjection, outCoords);
    }

    /**
     * Projects a point in screen coordinates onto a component, using the bounds provided by the
     * second parameter of the method.
     * @param component The component.
     * @param sizeMode Specifies the bounds of the component that the projection should occur on:
     * {@link Component#EDGE_OWN} for the internal bounds, {@link Component#EDGE_OUTER} for the
     * padded bounds, anything else for the bounds inside the inner margin.
     * @param pointX The x coordinate of the point.
     * @param pointY The y coordinate of the point.
     * @param forceProjection Whether the coordinates are stored even if the point is outside the
     * component.
     * @param outCoords The float array in which the coordinates are stored. The array should be at
     * least 2 wide.
     * @return the boolean which is true if the point is inside the component, false otherwise.
     */
    public static boolean projectScreenPointOnComponent(Component component, int sizeMode,
            float pointX, float pointY, boolean forceProjection, float[] outCoords) {
        float left;
        float top;
        float right;
        float bottom;
        boolean inside = false;
        // The padded bounds grow outward by the padding, while the inner-margin bounds shrink
        // inward. Any other value selects the margin bounds.
        if (sizeMode == Component.EDGE_OWN) {
            left = 0;
            top = 0;
            right = component.mWidth;
            bottom = component.mHeight;
        } else if (sizeMode == Component.EDGE_OUTER) {
            RectF padding = component.getPadding();
            left = -padding.left;
            top = -padding.top;
            right = component.mWidth + padding.right;
            bottom = component.mHeight + padding.bottom;
        } else {
            RectF margin = component.getInnerMargin();
            left = margin.left;
            top = margin.top;
            right = component.mWidth - margin.right;
            bottom = component.mHeight - margin.bottom;
        }

        Matrix transformMatrix = component.getTransformMatrix();
        if (transformMatrix == null) {
            // Component is not transformed
            left += component.mDrawnLeft;
            top += component.mDrawnTop;
            right += component.mDrawnLeft;
            bottom += component.mDrawnTop;
            inside = pointX >= left && pointY >= top && pointX <= right && pointY <= bottom;
            if (outCoords != null && (forceProjection || inside)) {
                outCoords[0] = pointX - left;
                outCoords[1] = pointY - top;
            }
        } else {
            synchronized (TEMP_FLOATS_8) {
                float[] coords = TEMP_FLOATS_8;
                ComponentTransform.transformRectangle(left, top, right, bottom,
                        transformMatrix, coords);

                // Skip the bounding rect test when a projection is forced and coordinates
                // are requested.
                boolean performProjection = forceProjection && (outCoords != null);
                // The bounding-rect test is skipped when a forced projection has an array to write
                // into. Otherwise it acts as an early exit, so a point outside the box never
                // reaches the exact test.
                if (!performProjection) {
                    inside = intersectPointWithBoundingRect(pointX, pointY, coords, 0, 8);
                    performProjection = inside;
                }

                if (performProjection) {
                    // Corners 0, 2 and 4 are top-left, bottom-left and top-right, so u runs along
                    // the width and v along the height, normalized 0 to 1.
                    inside = projectPointOnRectangle(pointX, pointY,
                            coords[0], coords[1], coords[2], coords[3], coords[4], coords[5],
                            outCoords);
                    if (outCoords != null && (forceProjection || inside)) {
                        // Scale the normalized coordinates according to the projected bounds
                        outCoords[0] *= right - left;
                        outCoords[1] *= bottom - top;
                    }
                }
            }
        }
        // When the bounding-rect pre-test fails, outCoords is left untouched and false is
        // returned.
        return inside;
    }

    /**
     * Projects a the component's bounds onto the screen, and stores the four corners in the
     * supplied float array.
     * @param component The component.
     * @param outCoords The float array where the coordinates should be stored, in the following
     * order: [TL_X, TL_Y, BL_X, BL_Y, TR_X, TR_Y, BR_X, BR_Y]. The array should be at least 8 wide.
     */
    public static void projectComponentOnScreen(Component component, float[] outCoords) {
        Matrix transformMatrix = component.getTransformMatrix();
        if (transformMatrix == null) {
            float left = component.mDrawnLeft;
            float top = component.mDrawnTop;
            float right = left + component.mWidth;
            float bottom = top + component.mHeight;
            outCoords[0] = left; // TL_X,
            outCoords[1] = top; // TL_Y
            outCoords[2] = left; // BL_X
            outCoords[3] = bottom; // BL_Y
            outCoords[4] = right; // TR_X
            outCoords[5] = top; // TR_Y
            outCoords[6] = right; // BR_X
            outCoords[7] = bottom; // BR_Y
        } else {
            // The transformed path uses the origin, not the drawn position. The matrix is expected
            // to carry the placement.
            ComponentTransform.transformRectangle(0, 0, component.mWidth, component.mHeight,
                    transformMatrix, outCoords);
        }
    }

    /**
     * Projects a point relative to the component onto the screen, and stores the result in the
     * supplied float array. Use for making a point on the component move with the component.
     * @param component The component.
     * @param pointX The relative x-coordinate of the point, must be between 0 and 1.
     * @param pointY The relative y-coordinate of the point, must be between 0 and 1.
     * @param outCoords The float array where the point coordinates should be stored.
     * The array should have a length of at least 2.
     */
    public static void projectComponentPointOnScreen(Component component,
            float pointX, float pointY, float[] outCoords) {
        Matrix transformMatrix = component.getTransformMatrix();
        if (transformMatrix == null) {
            // The relative coordinates are scaled by size, so (0.5, 0.5) on a 200x100 component
            // drawn at (10, 10) gives (110, 60).
            outCoords[0] = component.mDrawnLeft + component.mWidth * pointX;
            outCoords[1] = component.mDrawnTop + component.mHeight * pointY;
        } else {
            float x = component.mWidth * pointX;
            float y = component.mHeight * pointY;
            ComponentTransform.transformPoint(x, y, transformMatrix, outCoords);
        }
    }

    /**
     * Calculates the component's axis-aligned bounding rectangle.
     * @param component The component.
     * @return The RectF containing the bounding rectangle of the component.
     */
    public static RectF calculateComponentBoundingRectOnScreen(Component component) {
        RectF outRect = new RectF();
        calculateComponentBoundingRectOnScreen(component, outRect);
        return outRect;
    }

    /**
     * Calculates the component's axis-aligned bounding rectangle.
     * @param component The component.
     * @param outRect The RectF in which the bounding rectangle points are stored.
     */
    public static void calculateComponentBoundingRectOnScreen(Component component, RectF outRect) {
        Matrix transformMatrix = component.getTransformMatrix();
        if (transformMatrix == null) {
            // Integer.MIN_VALUE marks an unknown drawn position
            if (component.mDrawnLeft != Integer.MIN_VALUE) {
                outRect.left = component.mDrawnLeft;
                outRect.top = component.mDrawnTop;
                outRect.right = outRect.left + component.mWidth;
                outRect.bottom = outRect.top + component.mHeight;
            } else {
                outRect.setEmpty();
            }
        } else {
            synchronized (TEMP_FLOATS_8) {
                float[] coords = TEMP_FLOATS_8;
                ComponentTransform.transformRectangle(0, 0, component.mWidth, component.mHeight,
                        transformMatrix, coords);
                calculateBoundingRect(coords, 0, 8, outRect);
            }
        }
    }

    /**
     * Returns whether the two components' bounding rectangles intersect.
     * @param component1 The first component.
     * @param component2 The second component.
     * @return Whether the two components' bounding rectangles intersect.
     */
    public static boolean intersectComponentWithComponentOnScreen(
            Component component1, Component component2) {
        // Both locks are always taken in the same order, TEMP_RECT1 then TEMP_RECT2.
        // calculateComponentBoundingRectOnScreen may also lock TEMP_FLOATS_8 inside them.
        synchronized (TEMP_RECT1) {
            synchronized (TEMP_RECT2) {
                RectF boundingRect1 = TEMP_RECT1;
                RectF boundingRect2 = TEMP_RECT2;
                calculateComponentBoundingRectOnScreen(component1, boundingRect1);
                if (!boundingRect1.isEmpty()) {
                    calculateComponentBoundingRectOnScreen(component2, boundingRect2);
                    if (!boundingRect2.isEmpty()) {
                        // The intersect call also overwrites boundingRect1 with the overlap. This
                        // is harmless here, since the rectangle is scratch space.
                        return boundingRect1.intersect(boundingRect2);
                    }
                }
            }
        }
        return false;
    }
}
