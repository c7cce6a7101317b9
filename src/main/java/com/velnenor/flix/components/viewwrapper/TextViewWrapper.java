package com.velnenor.flix.components.viewwrapper;

import android.widget.TextView;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;

/**
 * Used to wrap a TextView to use in a Scene.
 * Provides the Component.TextComponent interface.
 */
public class TextViewWrapper extends ViewWrapper implements Component.TextComponent {

    /**
     * Wraps the specified View.
     * @param scene the Scene the component should be added to.
     * @param view The View to be wrapped, must be an instance of TextView.
     */
    public TextViewWrapper(Scene scene, TextView view) {
        super(scene, view);
    }

    /**
     * Wraps the specified View.
     * @param scene the Scene the component should be added to.
     * @param view The View to be wrapped, must be an instance of TextView.
     * @param width The requested width of the component, in pixels.
     * @param height The requested height of the component, in pixels.
     */
    public TextViewWrapper(Scene scene, TextView view, int width, int height) {
        super(scene, view, width, height);
    }

    /**
     * Returns the View which is currently wrapped by the Component.
     *
     * @return the wrapped TextView.
     */
    @Override
    public TextView getView() {
        // The cast never fails for instances built through these constructors, since both require
        // a TextView; mView becomes null after dispose().
        return (TextView) mView;
    }

    /**
     * Reads the text straight from the wrapped TextView, so it reflects edits made through the
     * View itself.
     */
    @Override
    public CharSequence getText() {
        return getView().getText();
    }

}
