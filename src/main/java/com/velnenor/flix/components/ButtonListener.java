/*
 * Callbacks that a Button sends as touch and hover events arrive. Button runs its own matching onX
 * hook first, then calls each registered listener on a copy of its list. With release-on-click
 * enabled, onRelease reaches listeners before onClick, and onDrag fires only once between presses.
 */
package com.velnenor.flix.components;

public interface ButtonListener {
    /**
     * Coordinates are local to the button, taken from its latest touch position.
     */
    public void onPress(Button button, float localX, float localY);
    public void onRelease(Button button, float localX, float localY);
    public void onClick(Button button, float localX, float localY);
    public void onLongPress(Button button, float localX, float localY);
    public void onDrag(Button button, float localX, float localY);
    public void onHoverEnter(Button button);
    public void onHoverExit(Button button);

    /**
     * Empty bodies for every callback, so a subclass overrides only the events it needs.
     */
    abstract class Adapter implements ButtonListener {
        @Override
        public void onPress(Button button, float localX, float localY) {
        }
        @Override
        public void onRelease(Button button, float localX, float localY) {
        }
        @Override
        public void onClick(Button button, float localX, float localY) {
        }
        @Override
        public void onLongPress(Button button, float localX, float localY) {
        }
        @Override
        public void onDrag(Button button, float localX, float localY) {
        }
        @Override
        public void onHoverEnter(Button button) {
        }
        @Override
        public void onHoverExit(Button button) {
        }
    }
}
