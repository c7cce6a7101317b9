package com.velnenor.flix.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.velnenor.flix.debug.Logx;

import java.util.HashSet;

public class ComponentDebug {

    /**
     * Package-visible flag, read outside this class to draw every component's borders.
     */
    static boolean sDebugRenderAllBorders;

    private static final int THICK_STROKE_WIDTH = 16;
    private static final int THIN_STROKE_WIDTH = 4;

    /**
     * One Paint shared by all static render methods. Each one sets style and color before drawing,
     * because the previous state is left behind.
     */
    private static final Paint sPaint = new Paint();
    private static boolean sRenderPivotPoint;
    private static boolean sRenderName;

    protected boolean mRenderBorders;
    protected boolean mRenderCullingArea;

    protected final Component mComponent;

    static {
        sPaint.setTextSize(26);
        sPaint.setAntiAlias(true);
        // The pivot marker is on by default. The name label stays off until enabled.
        sRenderPivotPoint = true;
    }

    public ComponentDebug(Component component) {
        mComponent = component;
    }

    public static void setRenderPivotPoint(boolean enabled) {
        sRenderPivotPoint = enabled;
    }

    public static void setRenderName(boolean enabled) {
        sRenderName = enabled;
    }

    public static void setRenderAllBorders(boolean enabled) {
        sDebugRenderAllBorders = enabled;
    }

    public void setRenderBorders(boolean enabled) {
        mRenderBorders = enabled;
    }

    /**
     * Sets the flag only on descendants, not on this component. It recurses over the whole
     * subtree.
     */
    public void setRenderBordersOnDescendants(boolean enabled) {
        Component c = mComponent;
        int nbrChildren = c.mChildren != null ? c.mChildren.size() : 0;
        for (int i = 0; i < nbrChildren; i++) {
            Component child = c.mChildren.get(i);
            child.getDebug().setRenderBorders(enabled);
            child.getDebug().setRenderBordersOnDescendants(enabled);
        }
    }

    public void setRenderCullingArea(boolean enabled) {
        mRenderCullingArea = enabled;
    }

    protected static void renderDebug(Component component, Canvas canvas) {

        renderBorders(component, canvas);

        if (sRenderName) {
            renderName(component, canvas);
        }

        if (sRenderPivotPoint) {
            renderPivotPoint(component, canvas);
        }
    }

    protected static void renderBorders(Component component, Canvas canvas) {
        final Component c = component;
        final float width = c.mWidth;
        final float height = c.mHeight;

        // A faint tint over the bounds, then padding outside them in blue, inner margin inside in
        // green, and a yellow outline last on top.
        renderFilledRect(canvas, 0, 0, width, height, 0x0FFF0000);

        if (c.mPadding != null) {
            renderFilledBorder(canvas, 0, 0, width, height,
                    -c.mPadding.left, -c.mPadding.top, width + c.mPadding.right,
                    height + c.mPadding.bottom, 0x7F0000FF);
        }

        if (c.mInnerMargin != null) {
            renderFilledBorder(canvas, 0, 0, width, height,
                    c.mInnerMargin.left, c.mInnerMargin.top, width - c.mInnerMargin.right,
                    height - c.mInnerMargin.bottom, 0x7F00FF00);
        }

        // Stroke width 0 is drawn by Canvas as a hairline.
        renderRect(canvas, 0, 0, width, height, 0, 0xAFFFFF00);
    }

    protected static void renderPivotPoint(Component component, Canvas canvas) {
        Component c = component;
        // The cross arm is 0.5% of the canvas height. For example, a 1920 pixel canvas gives 9
        // pixels each way, with a 1 pixel half-thickness.
        final int s = (int) (canvas.getHeight() * 0.005f);
        final int t = 1;
        renderFilledRect(canvas, c.mPivotX * c.getWidth() - s, c.mPivotY * c.getHeight() - t,
                c.mPivotX * c.getWidth() + s, c.mPivotY * c.getHeight() + t, 0xFFFF7FFF);

        renderFilledRect(canvas, c.mPivotX * c.getWidth() - t, c.mPivotY * c.getHeight() - s,
                c.mPivotX * c.getWidth() + t, c.mPivotY * c.getHeight() + s, 0xFFFF7FFF);
    }

    protected static void renderName(Component component, Canvas canvas) {
        final float height = sPaint.descent() - sPaint.ascent();
        sPaint.setColor(Color.BLACK);
        String name;
        if (component.getName() != null) {
            name = component.getName();
        } else {
            name = component.toShortString();
        }
        // Black is drawn one pixel down and right, then the colored text on top, giving a drop
        // shadow.
        canvas.drawText(name, 4, 1 + height, sPaint);
        sPaint.setColor(0xFF7FFF7F);
        canvas.drawText(name, 3, 0 + height, sPaint);
    }

    protected static void renderRect(Canvas canvas, float left, float top, float right,
            float bottom, int thickness, int argb) {
        Paint p = sPaint;
        p.setStyle(Style.STROKE);
        p.setStrokeWidth(thickness);
        p.setColor(argb);
        // Right and bottom are pulled in by 1 so the outline stays within the width and height
        // instead of touching the next pixel.
        canvas.drawRect(left, top, right - 1, bottom - 1, p);
    }

    protected static void renderFilledRect(Canvas canvas, float left, float top, float right,
            float bottom, int argb) {
        Paint p = sPaint;
        p.setStyle(Style.FILL);
        p.setColor(argb);
        canvas.drawRect(left, top, right, bottom, p);
    }

    /**
     * Fills the ring between the inner and outer rectangles using four strips: left, right, then
     * top and bottom between them. Min and max let the outer rect lie either inside or outside the
     * inner one.
     */
    protected static void renderFilledBorder(Canvas canvas, float inLeft, float inTop,
            float inRight, float inBottom, float outLeft, float outTop, float outRight,
            float outBottom, int argb) {
        Paint p = sPaint;
        p.setStyle(Style.FILL);
        p.setColor(argb);
        final float minLeft = Math.min(outLeft, inLeft);
        final float maxLeft = Math.max(outLeft, inLeft);
        final float minTop = Math.min(outTop, inTop);
        final float maxTop = Math.max(outTop, inTop);
        final float minRight = Math.min(outRight, inRight);
        final float maxRight = Math.max(outRight, inRight);
        final float minBottom = Math.min(outBottom, inBottom);
        final float maxBottom = Math.max(outBottom, inBottom);
        canvas.drawRect(minLeft, minTop, maxLeft, maxBottom, p);
        canvas.drawRect(minRight, minTop, maxRight, maxBottom, p);
        canvas.drawRect(maxLeft, minTop, minRight, maxTop, p);
        canvas.drawRect(maxLeft, minBottom, minRight, maxBottom, p);
    }

    protected static void renderCullingArea(Component component, Canvas canvas) {
        Component c = component;
        final float left, top, right, bottom;
        if (c.mCullingArea != null) {
            left = c.mCullingArea.left;
            top = c.mCullingArea.top;
            right = c.mCullingArea.right;
            bottom = c.mCullingArea.bottom;
        } else {
            // Without a culling area, the whole canvas size is shown starting at 0,0.
            left = 0;
            top = 0;
            right = 0 + canvas.getWidth();
            bottom = 0 + canvas.getHeight();
        }

        // For child coordinates
        canvas.translate(-c.getDrawnLeft(), -c.getDrawnTop());

        Paint p = sPaint;
        p.setStyle(Style.FILL);
        p.setColor(0x3FFF00FF);
        canvas.drawRect(left, top, right, bottom, sPaint);

        // Black 8-pixel bands with 2-pixel white bands over them keep the frame visible on both
        // light and dark content.
        final int r = 8;
        p.setColor(Color.BLACK);
        canvas.drawRect(left - r, top - r, right + r, top + r, sPaint);
        canvas.drawRect(left - r, bottom - r, right + r, bottom + r, sPaint);
        canvas.drawRect(left - r, top + r, left + r, bottom - r, sPaint);
        canvas.drawRect(right - r, top + r, right + r, bottom - r, sPaint);

        p.setColor(Color.WHITE);
        final int r2 = 2;
        canvas.drawRect(left - r2, top - r2, right + r2, top + r2, sPaint);
        canvas.drawRect(left - r2, bottom - r2, right + r2, bottom + r2, sPaint);
        canvas.drawRect(left - r2, top + r2, left + r2, bottom - r2, sPaint);
        canvas.drawRect(right - r2, top + r2, right + r2, bottom - r2, sPaint);

        // Undo
        canvas.translate(c.getDrawnLeft(), c.getDrawnTop());
    }

    /**
     * Static save count, so begin and end calls cannot nest or overlap across components.
     */
    private static int mNoTransformRestore;

    /**
     * Makes it possible to draw directly to the canvas in screen coordinates. Should be activated by
     * implementations of {@link Component#onDrawDebug(Canvas)}.
     */
    public static void beginNoTransform(Canvas canvas, Scene scene) {
        // The save count lets endNoTransform restore the canvas to this state even if more saves
        // happened in between.
        mNoTransformRestore = canvas.save();
        // Restore all transformations
        canvas.setMatrix(scene.getRootMatrix());
    }

    /**
     * Ends the no transform drawing session.
     */
    public static void endNoTransform(Canvas canvas) {
        canvas.restoreToCount(mNoTransformRestore);
    }

    /**
     * Gets the number of bytes used by bitmaps associated with this Component and its descendants.
     * @param root
     * @return
     */
    public static int getBitmapMemoryUsage(Component root) {
        return getBitmapMemoryUsage(root, false, new HashSet<Bitmap>());
    }

    /**
     * Gets the number of bytes used by bitmaps associated with this Component and its descendants.
     * @param printBitmapUsers If true, the bitmap users are printed to the debug log
     * @param root
     * @return
     */
    public static int getBitmapMemoryUsage(Component root, boolean printBitmapUsers) {
        return getBitmapMemoryUsage(root, printBitmapUsers, new HashSet<Bitmap>());
    }

    protected static int getBitmapMemoryUsage(Component component, boolean printBitmapUsers,
            HashSet<Bitmap> measured) {
        int memoryUsage = 0;
        if (component == null) {
            return 0;
        }

        // Count associated bitmap, if any
        if (component instanceof Component.BitmapComponent) {
            final Component.BitmapComponent bitmapComponent = (Component.BitmapComponent) component;
            final Bitmap bitmap = bitmapComponent.getBitmap();
            // The set counts each bitmap once, even when several components share it.
            if (bitmap != null && measured.add(bitmap)) {
                // For example, 100 rows of 400 row bytes count as 40000 bytes. Large trees can
                // overflow int.
                memoryUsage += bitmap.getHeight() * bitmap.getRowBytes();

                if (printBitmapUsers) {
                    // The logged value is this component's running total, which here equals this
                    // one bitmap.
                    Logx.Short.i("Bitmap memory usage: " + memoryUsage + " bytes, used by " + component);
                }
            }
        }

        // Recurse into children
        final int nbrChildren = component.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            final Component child = component.getChild(i);
            memoryUsage += getBitmapMemoryUsage(child, printBitmapUsers, measured);
        }

        return memoryUsage;
    }

    /**
     * Print the tree of this Component and its hierarchy of children, recursively. A component's
     * children are indented one level deeper than their parent Component.
     * <p>
     * If any children are invisible, or culled, they are not printed.
     *
     * @param root The component to start printing from
     * @param longFormat Whether to also print each {@link Component}'s
     *            full {@link Component#toLongString() long} String representation, that includes e.g.
     *            position, width/height and center pivot position
     */
    public static void printTree(Component root, boolean longFormat) {
        printTree(root, false, false, longFormat, Integer.MAX_VALUE);
    }

    /**
     * Print the tree of this Component and its hierarchy of children, recursively. A component's
     * children are indented one level deeper than their parent Component.
     *
     * @param root The component to start printing from
     * @param printInvisible Whether to also print invisible children
     * @param printCulled Whether to also print culled children
     * @param longFormat Whether to also print each {@link Component}'s
     *            full {@link Component#toLongString() long} String representation, that includes e.g.
     *            position, width/height and center pivot position
     */
    public static void printTree(Component root, boolean printInvisible, boolean printCulled, boolean longFormat) {
        printTree(root, printInvisible, printCulled, longFormat, Integer.MAX_VALUE);
    }

    /**
     * Print the tree of this Component and its hierarchy of children, recursively. A component's
     * children are indented one level deeper than their parent Component.
     * <p>
     * If any children are invisible, or culled, they are not printed.
     *
     * @param root The component to start printing from
     * @param longFormat Whether to also print each {@link Component}'s
     *            full {@link Component#toLongString() long} String representation, that includes e.g.
     *            position, width/height and center pivot position
     * @param maxDepth The maximum number of levels to print
     */
    public static void printTree(Component root, boolean longFormat, int maxDepth) {
        printTree(root, false, false, longFormat, maxDepth);
    }

    /**
     * Print the tree of this Component and its hierarchy of children, recursively. A component's
     * children are indented one level deeper than their parent Component.
     *
     * @param root The component to start printing from
     * @param printInvisible Whether to also print invisible children
     * @param printCulled Whether to also print culled children
     * @param longFormat Whether to also print each {@link Component}'s
     *            full {@link Component#toLongString() long} String representation, that includes e.g.
     *            position, width/height and center pivot position
     * @param maxDepth The maximum number of levels to print
     */
    public static void printTree(Component root, boolean printInvisible, boolean printCulled, boolean longFormat,
            int maxDepth) {
        printTree(root, printInvisible, printCulled, longFormat, maxDepth, null);
    }

    /**
     * Print the tree of this Component and its hierarchy of children, recursively. A component's
     * children are indented one level deeper than their parent Component.
     *
     * @param root The component to start printing from
     * @param printInvisible Whether to also print invisible children
     * @param printCulled Whether to also print culled children
     * @param longFormat Whether to also print each {@link Component}'s
     *            full {@link Component#toLongString() long} String representation, that includes e.g.
     *            position, width/height and center pivot position
     * @param maxDepth The maximum number of levels to print
     * @param condition Optional. If specified for each component visited the method is invoked
     *            to determine whether the component is to be included in the output
     */
    public static void printTree(Component root, boolean printInvisible, boolean printCulled,
            boolean longFormat, int maxDepth, DebugCondition condition) {
        StringBuilder buf = new StringBuilder();
        Logx.Short.i("Printing scene tree:");
        // The count includes the root and every child that passes the visibility and culling
        // filters. The condition affects printing only, not the count.
        int count = countTree(root, printInvisible, printCulled, longFormat, maxDepth, 0, condition, 0, buf);
        Logx.Short.i("");
        Logx.Short.i("Component count: " + count);
    }

    /**
     * Counts the number of components in the tree of this Component and its hierarchy of
     * children, recursively.
     * <p>
     * If any children are invisible, or culled, they are not included in the count. This works the same
     * as calling {@link #countComponents(Component, boolean, boolean)} with countInvisible and countCulled
     * set to false.
     *
     * @param root The component to start counting from
     * @return The number of components in the tree
     */
    public static int countComponents(Component root) {
        return countComponentCount(root, false, false, Integer.MAX_VALUE);
    }

    /**
     * Counts the number of components in the tree of this Component and its hierarchy of
     * children, recursively.
     *
     * @param root The component to start counting from
     * @param countInvisible Whether to also count invisible children
     * @param countCulled Whether to also count culled children
     * @return The number of components in the tree
     */
    public static int countComponents(Component root, boolean countInvisible, boolean countCulled) {
        return countComponentCount(root, countInvisible, countCulled, Integer.MAX_VALUE);
    }

    /**
     * Counts the number of components in the tree of this Component and its hierarchy of
     * children, recursively.
     * <p>
     * If any children are invisible, or culled, they are not included in the count.
     *
     * @param root The component to start counting from
     * @param maxDepth The maximum number of levels to count
     * @return The number of components in the tree
     */
    public static int countComponents(Component root, int maxDepth) {
        return countComponentCount(root, false, false, maxDepth);
    }

    /**
     * Counts the number of components in the tree of this Component and its hierarchy of
     * children, recursively.
     *
     * @param root The component to start counting from
     * @param countInvisible Whether to also count invisible children
     * @param countCulled Whether to also count culled children
     * @param maxDepth The maximum number of levels to count
     * @return The number of components in the tree
     */
    public static int countComponentCount(Component root, boolean countInvisible, boolean countCulled, int maxDepth) {
        return countTree(root, countInvisible, countCulled, false, maxDepth, 0, null, 0, null);
    }

    private static int countTree(Component root, boolean countInvisible, boolean countCulled,
            boolean longFormat, int maxDepth, int depth, DebugCondition condition,
            int count, StringBuilder buf) {

        // A null buf means count only. Without a condition, every visited node is printed,
        // indented two spaces per depth.
        if (buf != null && (condition == null || condition.evaluate(root))) {
            buf.setLength(0);
            for (int i = 0; i < depth; i++) {
                buf.append("  ");
            }
            buf.append(longFormat ? root.toLongString() : root);
            Logx.Short.i(buf.toString());
        }

        // Iterate over children and print tree recursively (if depth is not reached)
        if (depth < maxDepth) {
            final int nbrChildren = root.getNbrChildren();
            for (int i = 0; i < nbrChildren; i++) {
                Component child = root.getChild(i);
                if (countInvisible || child.isVisible()) {
                    if (countCulled || !child.isCulled()) {
                        // The running count is threaded through the recursion, and each call adds
                        // 1 for its own node on return.
                        count = countTree(child, countInvisible, countCulled, longFormat,
                                maxDepth, depth + 1, condition, count, buf);
                    }
                }
            }
        }

        // Return counter
        return count + 1;
    }

    /**
     * Prints information about the parents of a component.
     * @param component
     * @param longFormat
     */
    public static void printTreeAncestors(Component component, boolean longFormat) {
        printTreeAncestors(component, longFormat, Integer.MAX_VALUE);
    }
    public static void printTreeAncestors(Component component, boolean longFormat, int maxDepth) {
        Logx.Short.i(getTreeAncestorsString(component, longFormat, maxDepth));
    }

    /**
     * Render a String of information about the parents of a component. Output is limited to an optional
     * depth, where 1 means the parent itself. Specify Integer.MAX_VALUE (default) to get information on
     * all ancestors.
     * @param component
     * @param longFormat
     */
    public static String getTreeAncestorsString(Component component, boolean longFormat) {
        return getTreeAncestorsString(component, longFormat, Integer.MAX_VALUE);
    }
    public static String getTreeAncestorsString(Component component, boolean longFormat, int maxDepth) {
        // First pass counts ancestors up to maxDepth, so the second pass prints the farthest
        // ancestor first with the deepest indent and ends with the component itself unindented.
        int levels = 0;
        {
            Component parent = component.getParent();
            while (parent != null && levels < maxDepth) {
                levels++;
                parent = parent.getParent();
            }
        }

        StringBuilder buf = new StringBuilder();
        {
            Component parent = component;
            // levels + 1 lines are written, walking from the component upward, so the component is
            // appended first.
            for (int i = levels; i >= 0; i--) {
                for (int j = 0; j < i; j++) {
                    buf.append("  ");
                }
                buf.append(longFormat ? parent.toLongString() : parent).append('\n');
                parent = parent.getParent();
            }
        }
        return buf.toString();
    }

    public static interface DebugCondition {
        /**
         * Invoked when a component in a tree is found and possibly included while printing the tree
         * @param component
         * @return
         */
        public boolean evaluate(Component component);
    }
}
