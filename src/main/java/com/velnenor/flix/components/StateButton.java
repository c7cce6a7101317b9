package com.velnenor.flix.components;

import android.view.MotionEvent;

/**
 * A StateButton is a Component that is capable of toggling between different graphic components
 * depending on whether it is pressed or released.
 */
public class StateButton extends Component implements ButtonListener {

    public static final int RELEASE_OUTSIDE_TOUCH_SLOP = 0;
    public static final int RELEASE_OUTSIDE_BUTTON = 1;
    public static final int RELEASE_NEVER = 2;

    protected boolean mAutoSizeToGraphic;
    protected Button mButton;
    protected Component mPressedComponent;
    protected Component mReleasedComponent;

    /**
     * Creates a new state button.
     * 
     * @see #setGraphic(Component)
     * @see #setGraphics(Component, Component)
     * @see #setButton(Button)
     */
    public StateButton(Scene scene) {
        this(scene, null, null);
    }

    /**
     * Creates a new state button with graphic.
     * 
     * @param graphic to use for both press and release, may be <code>null</code>
     * @see #setGraphic(Component)
     * @see #setButton(Button)
     */
    public StateButton(Scene scene, Component graphic) {
        this(scene, graphic, null);
    }

    /**
     * Creates a new state button with graphics.
     * 
     * @param releasedGraphic the graphic to show on release of this button, may be <code>null</code>
     * @param pressedGraphic the graphic to show on press of this button, may be <code>null</code>
     * @see #setGraphic(Component)
     * @see #setGraphics(Component, Component)
     * @see #setButton(Button)
     */
    public StateButton(Scene scene, Component releasedGraphic, Component pressedGraphic) {
        super(scene);

        // The transform matrix is kept up to date for this component.
        setKeepUpdatedTransformMatrix(true);
        
        // The internal button must exist before the graphics are set, because setSize and
        // isPressed call into it.
        setButton(createInternalButton(scene));

        setAutoSizeToGraphic(true);

        if (pressedGraphic == null) {
            setGraphic(releasedGraphic);
        } else {
            setGraphics(releasedGraphic, pressedGraphic);
        }
    }

    protected Button createInternalButton(Scene scene) {
        return new Button(scene);
    }

    /**
     * Sets a new graphic to be shown when this button is pressed or released.
     * 
     * @param graphic a Component to use as a graphic, may be <code>null</code>
     * @see #getPressedGraphic()
     * @see #getReleasedGraphic()
     * @see #setGraphics(Component, Component)
     */
    public void setGraphic(Component graphic) {
        setGraphics(graphic, graphic);
    }

    /**
     * Sets new graphics to be shown for release and press.
     * 
     * @param releasedGraphic the graphic to show for released state, may be <code>null</code>
     * @param pressedGraphic the graphic to show for pressed state, may be <code>null</code>
     */
    public void setGraphics(Component releasedGraphic, Component pressedGraphic) {
        // replaceChild fails when there is no previous released graphic, so the new one is added
        // instead. Released is placed first so it takes the old one's position. A null graphic
        // removes the old one.
        if (releasedGraphic != null && !replaceChild(mReleasedComponent, releasedGraphic)) {
            addChild(releasedGraphic);
        } else if (releasedGraphic == null) {
            removeChild(mReleasedComponent);
        }
        // When both graphics were the same object, the replace above already removed it, so it is
        // removed here only when distinct.
        if (mPressedComponent != mReleasedComponent) {
            removeChild(mPressedComponent);
        }
        // When the same component serves both states it is added only once, as the released
        // graphic.
        if (pressedGraphic != null && pressedGraphic != releasedGraphic) {
            addChild(pressedGraphic);
        }
        mReleasedComponent = releasedGraphic;
        mPressedComponent = pressedGraphic;
        if (mAutoSizeToGraphic) {
            if (mReleasedComponent != null) {
                setSizeTo(mReleasedComponent, true);
            } else {
                setSize(0, 0);
            }
        }
        // Visibility is refreshed from the current button state, so swapping graphics mid-press
        // shows the pressed one.
        updateGraphic(isPressed());
    }

    /**
     * Sets whether this button's size should automatically be adjusted to released graphic's size.
     * If true, this button's size will be set to released graphic's size upon setting the graphic.
     * <p>
     * Default: true.
     */
    public void setAutoSizeToGraphic(boolean autoSize) {
        mAutoSizeToGraphic = autoSize;
    }

    /**
     * Sets the size of this component to width x height pixels.
     * <p>
     * Also calls setSize() on the internal Button and the pressed/released graphics.
     * 
     * @see Component#setSize(float, float)
     */
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        if (mButton != null) {
            mButton.setSize(width, height);
        }
        if (mReleasedComponent != null) {
            mReleasedComponent.setSize(width, height);
        }
        if (pressedComponentNeedsUpdate()) {
            mPressedComponent.setSize(width, height);
        }
    }

    /**
     * Sets the alpha value of this component and any graphic components attached to this button.
     */
    @Override
    public void setAlpha(float alpha) {
        // Own alpha is set only when prepared for drawing, while the graphics always receive it.
        if (mPreparedForDrawing) {
            super.setAlpha(alpha);
        }
        if (mReleasedComponent != null) {
            mReleasedComponent.setAlpha(alpha);
        }
        if (pressedComponentNeedsUpdate()) {
            mPressedComponent.setAlpha(alpha);
        }
    }

    /**
     * Sets whether this component and any companied graphic component should use high quality
     * drawing method.
     */
    @Override
    public void setHighQuality(boolean highQuality) {
        super.setHighQuality(highQuality);
        if (mReleasedComponent != null) {
            mReleasedComponent.setHighQuality(highQuality);
        }
        if (pressedComponentNeedsUpdate()) {
            mPressedComponent.setHighQuality(highQuality);
        }
    }

    /**
     * Returns the graphic shown when the button is pressed.
     */
    public Component getPressedGraphic() {
        return mPressedComponent;
    }

    /**
     * Returns the graphic shown when the button is released.
     */
    public Component getReleasedGraphic() {
        return mReleasedComponent;
    }

    /**
     * Returns the graphic for any state. In many cases, {@link #getPressedGraphic()}
     * or {@link #getReleasedGraphic()} should be used instead.
     */
    public Component getGraphic() {
        return mReleasedComponent;
    }

    public void setButton(Button button) {
        if (mButton != null) {
            mButton.removeButtonListener(this);
            removeChild(mButton);
        }
        if (button != null) {
            // The button is sized to match this component, and added as the first child.
            button.setSizeTo(this, true);
            button.addButtonListener(this);
            addChildFirst(button);
        }
        mButton = button;
    }

    public Button getButton() {
        return mButton;
    }

    protected void updateGraphic(boolean pressedGraphic) {
        // A single shared graphic stays visible in both states. Only distinct graphics are
        // toggled.
        if (mPressedComponent != mReleasedComponent) {
            if (mReleasedComponent != null) {
                mReleasedComponent.setVisible(!pressedGraphic);
            }
            if (mPressedComponent != null) {
                mPressedComponent.setVisible(pressedGraphic);
            }
        }
        if (mScene != null) {
            mScene.invalidateComponent(this);
        }
    }

    /**
     * True only when a separate, non-null pressed graphic exists, so shared graphics are not
     * updated twice.
     */
    protected boolean pressedComponentNeedsUpdate() {
        return mPressedComponent != mReleasedComponent && mPressedComponent != null;
    }

    @Override
    public void onPress(Button button, float x, float y) {
        updateGraphic(isPressed());
    }

    @Override
    public void onRelease(Button button, float x, float y) {
        updateGraphic(isPressed());
    }

    @Override
    public void onHoverEnter(Button button) { }

    @Override
    public void onHoverExit(Button button) { }

    @Override
    public void onClick(Button button, float x, float y) { }

    @Override
    public void onLongPress(Button button, float x, float y) { }

    @Override
    public void onDrag(Button button, float x, float y) { }

    /**
     * These forwarders assume an internal button is set. After setButton(null) they fail.
     */
    public void setEnabled(boolean enable) {
        mButton.setTouchEnabled(enable);
    }

    public void setSkipReleaseOnClick(boolean skipReleaseOnClick) {
        mButton.setReleaseOnClick(!skipReleaseOnClick);
    }

    public void setReleaseOnClick(boolean release) {
        mButton.setReleaseOnClick(release);
    }

    public void setReleaseOnLongPress(boolean releaseOnLongPress) {
        mButton.setReleaseOnLongPress(releaseOnLongPress);
    }

    public void setReleaseOnDrag(int mode) {
        mButton.setReleaseOnDrag(mode);
    }

    public void setConsumeTouchEvents(boolean consume) {
        mButton.setConsumeTouchEvents(consume);
    }

    public MotionEvent getSourceEvent() {
        return mButton.getSourceEvent();
    }

    /**
     * Forwards setTouchSlop() to internal button.
     * 
     * @see Button#setTouchSlop(int)
     */
    public void setTouchSlop(int slop) {
        mButton.setTouchSlop(slop);
    }

    /**
     * Forwards setTouchPadding() to internal button.
     *
     * @param padding in pixels
     * @see Button#setTouchPadding(float)
     */
    public void setTouchPadding(float padding) {
        mButton.setTouchPadding(padding);
    }

    /**
     * Forwards setTouchPadding() to internal button.
     * 
     * @param left padding in pixels
     * @param top padding in pixels
     * @param right padding in pixels
     * @param bottom padding in pixels
     */
    public void setTouchPadding(float left, float top, float right, float bottom) {
        mButton.setTouchPadding(left, top, right, bottom);
    }

    public final void press(float x, float y) {
        mButton.press(x, y);
    }

    public final void release(float x, float y) {
        mButton.release(x, y);
    }

    public final void click(float x, float y) {
        mButton.click(x, y);
    }

    public final void hoverEnter() {
        mButton.hoverEnter();
    }

    public final void hoverExit() {
        mButton.hoverExit();
    }

    public boolean isPressed() {
        return mButton.isPressed();
    }

    /**
     * Tells if the coordinate is within the area of this button.
     * 
     * @return true if coordinate is within area of this button
     */
    public boolean contains(float absoluteX, float absoluteY) {
        return mButton.contains(absoluteX, absoluteY);
    }

    public void addButtonListener(ButtonListener buttonListener) {
        mButton.addButtonListener(buttonListener);
    }

    public void removeButtonListener(ButtonListener buttonListener) {
        mButton.removeButtonListener(buttonListener);
    }

    /**
     * Interface replacing ButtonListener. Same as ButtonListener except that StateButton is passed
     * as a parameter instead of the affected Button.
     */
    public interface Listener extends ButtonListener {

        /**
         * Superclass for StateButton.Listener implementations. Makes implementation easier by
         * passing StateButton to listener methods instead of Button.
         */
        public static class Adapter implements ButtonListener {

            @Override
            public final void onPress(Button button, float absoluteX, float absoluteY) {
                // The cast assumes the listener's button is the internal button of a StateButton,
                // so its parent is that StateButton.
                onPress((StateButton)button.getParent(), absoluteX, absoluteY);
            }

            @Override
            public final void onRelease(Button button, float absoluteX, float absoluteY) {
                onRelease((StateButton)button.getParent(), absoluteX, absoluteY);
            }

            @Override
            public final void onClick(Button button, float absoluteX, float absoluteY) {
                onClick((StateButton)button.getParent(), absoluteX, absoluteY);
            }

            @Override
            public final void onLongPress(Button button, float absoluteX, float absoluteY) {
                onLongPress((StateButton)button.getParent(), absoluteX, absoluteY);
            }

            @Override
            public final void onDrag(Button button, float absoluteX, float absoluteY) {
                onDrag((StateButton)button.getParent(), absoluteX, absoluteY);
            }

            @Override
            public final void onHoverEnter(Button button) {
                onHoverEnter((StateButton)button.getParent());
            }

            @Override
            public final void onHoverExit(Button button) {
                onHoverExit((StateButton)button.getParent());
            }

            public void onPress(StateButton stateButton, float absoluteX, float absoluteY) { }

            public void onRelease(StateButton stateButton, float absoluteX, float absoluteY) { }

            public void onClick(StateButton stateButton, float absoluteX, float absoluteY) { }

            public void onLongPress(StateButton stateButton, float absoluteX, float absoluteY) { }

            public void onDrag(StateButton stateButton, float absoluteX, float absoluteY) { }

            public void onHoverEnter(StateButton stateButton) { }

            public void onHoverExit(StateButton stateButton) { }
        }
    }
}
