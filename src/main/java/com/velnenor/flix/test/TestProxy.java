package com.velnenor.flix.test;

import com.velnenor.flix.components.Component;

/**
 * A view that stands in for a component in a {@link ProxyViewRoot}, so that tests can find the
 * component as a view.
 */
public interface TestProxy {

    /**
     * Gets the component that this proxy stands in for.
     */
    Component getComponent();

    /**
     * Called when the proxy is added to the {@link ProxyViewRoot} for the component.
     *
     * @param component the component.
     */
    void onAddedForComponent(Component component);
}
