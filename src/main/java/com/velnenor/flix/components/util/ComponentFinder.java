package com.velnenor.flix.components.util;

import com.velnenor.flix.components.Component;

/**
 * The component finder class finds components fast in lists, based on
 * predicate-less searching functions.
 * <br>
 * <b>Note:</b> With the words "window" and "screen" in the descriptions
 * below we mean the finding windows. Usually that would be the same
 * as the screen, but can be other.
 */
public class ComponentFinder {

    /**
     * Use this as align mode to do search in vertical direction.
     */
    public static final int VERTICAL = 1;

    /**
     * Use this as align mode to do search in horizontal direction.
     */
    public static final int HORIZONTAL = 2;

    /**
     * The direction values are multiplied with the step length to move the index forward or
     * backward.
     */
    private static final int NONE = 0;

    private static final int POSITIVE = +1;

    private static final int NEGATIVE = -1;

    private ComponentFinder() {
    }

    /**
     * Finds any of the components that are in the drawn window between
     * the specified coordinates. This version does not take the component's
     * size into account.
     * <br>
     * <b>Note:</b> The function returns and arbitrary component that is
     * in the window, and does not take any other searching parameters
     * than the window into account. This means that the searching
     * function has no idea of which components that are in the window, but
     * only if one of them are in the specified window.
     *
     * @param componentsContainer The container of all the components in which you
     *            want to find the components. The function will search for components
     *            that are children of this component.
     * @param windowTopLeft Top or left coordinate.
     * @param windowBottomRight Bottom or right coordinate.
     * @param compareWith Use {@code VERTICAL} if you want to search using
     *            top/bottom coordinates.
     *            Use {@code HORIZONTAL} if you want to search using
     *            left/right coordinates.
     * @param previouslyFound If you have found an item component in the
     *            window before you can give that as input and we will use
     *            that as anchor. We recommend that you update this
     *            with newly found items if you can. Set to {@code -1}
     *            if you do no have anything before, or does not remember.
     *            Use 0 for start. Only positive indexes are possible.
     * @return Any component that are in the window, or {@code null} if there
     *         are no such component. With at most one child, the first child is returned.
     */
    public static Component findAnyInWindow(Component componentsContainer, float windowTopLeft,
            float windowBottomRight, int compareWith, int previouslyFound) {
        int nbrInternal = componentsContainer.getNbrChildren();
        int lastInternal = nbrInternal - 1;
        // With one child, the last index is 0 and that child is returned without checking the
        // window.
        if (lastInternal <= 0) {
            return componentsContainer.getChild(0);
        }

        // Galloping search. Children must be ordered by ascending drawn top (or left), otherwise
        // the halving can skip the window. The step doubles on each move in one direction until
        // the first overshoot, then halves down to 1. Example from index 0: the step becomes 8,
        // then 16, reaching index 24. If that is past the window, the search steps back by 8, 4,
        // 2, 1.
        int upOrDown = NONE; // means no previous movement
        int movementLength = 4;
        boolean outsideWindowPreviously = false;
        int index = 0;
        if (previouslyFound >= 0) {
            index = previouslyFound > lastInternal ? lastInternal
                                                   : previouslyFound;
        }
        while (true) {
            float position;
            if (compareWith == VERTICAL) {
                position = componentsContainer.getChild(index).getDrawnTop();
            } else {
                position = componentsContainer.getChild(index).getDrawnLeft();
            }
            if (position < windowTopLeft) {
                if (upOrDown == NEGATIVE) {
                    outsideWindowPreviously = true;
                    // At step 1, a reversal means two neighbouring children lie on opposite sides
                    // of the window with none inside.
                    if (movementLength == 1) {
                        return null; // no intersection when there should be one
                    }
                }
                if (index >= lastInternal) {
                    // already at the last component, nothing further on is inside the window
                    return null;
                }
                upOrDown = POSITIVE;
            } else if (position > windowBottomRight) {
                if (upOrDown == POSITIVE) {
                    outsideWindowPreviously = true;
                    if (movementLength == 1) {
                        return null; // no intersection when there should be one
                    }
                }
                if (index <= 0) {
                    // already at the first component, nothing before it is inside the window
                    return null;
                }
                upOrDown = NEGATIVE;
            } else {
                return componentsContainer.getChild(index);
            }
            // Once the search has overshot, the step never grows again and never drops below 1.
            if (outsideWindowPreviously) {
                if (movementLength > 1) {
                    movementLength /= 2;
                }
            } else {
                movementLength += movementLength;
            }
            index += movementLength * upOrDown;
            // Clamped so a large step lands on the first or last child instead of leaving the
            // range.
            if (index < 0) {
                index = 0;
            } else if (index > lastInternal) {
                index = lastInternal;
            }
        }
    }
}
