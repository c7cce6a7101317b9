package com.velnenor.flix.test;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.ComponentListeners;
import com.velnenor.flix.components.Scene;

/**
 * A {@link FrameLayout} that has children representing a component tree. The location and size of
 * each child represents the component's location and size. This way the component tree behaves as a
 * View tree with regards to location and size. A {@link Scene scene} is the root component
 * of the tree.
 */
public class ProxyViewRoot extends FrameLayout {

    /**
     * Component flag that includes all components.
     * 
     * @see #ProxyViewRoot(Context, Scene, int)
     */
    public static final int COMPONENTS_ALL = 0xFFFFFFFF;

    /**
     * Component flag that includes components with an id (see {@link Component#getId()}).
     * 
     * @see #ProxyViewRoot(Context, Scene, int)
     */
    public static final int COMPONENTS_WITH_ID = 0x01;

    /**
     * Component flag that includes components with text (see
     * {@link Component.TextComponent#getText()}).
     * 
     * @see #ProxyViewRoot(Context, Scene, int)
     */
    public static final int COMPONENTS_WITH_TEXT = 0x02;

    /**
     * Component flag that includes components with an name (see {@link Component#getName()}).
     * 
     * @see #ProxyViewRoot(Context, Scene, int)
     */
    public static final int COMPONENTS_WITH_NAME = 0x04;

    /**
     * A bitmask of the COMPONENTS_* flags that selects which components get proxy views.
     */
    protected final int mComponentTypes;

    /**
     * Constructor.
     * 
     * @param context the application context.
     * @param scene the scene.
     */
    public ProxyViewRoot(Context context, Scene scene) {
        // By default, named components without an id and components with no id, text or name get
        // no proxy.
        this(context, scene, COMPONENTS_WITH_ID | COMPONENTS_WITH_TEXT);
    }

    /**
     * Constructor.
     * 
     * @param context the application context.
     * @param scene the scene.
     * @param componentTypes flag that tells which components to proxy, see
     *            {@link #COMPONENTS_WITH_ID}, {@link #COMPONENTS_WITH_TEXT},
     *            {@link #COMPONENTS_WITH_NAME} and {@link #COMPONENTS_ALL}.
     */
    public ProxyViewRoot(Context context, Scene scene, int componentTypes) {
        super(context);
        mComponentTypes = componentTypes;
        // add listener to add/remove proxy views for components
        scene.getListeners().addListener(new ComponentListeners.HierarchyChangeListener() {
            @Override
            public void onComponentAdded(Component component, Component parent) {
                addProxyViewsForTree(component);
            }

            @Override
            public void onComponentRemoved(Component component, Component parent) {
                removeProxyViewsForTree(component);
            }
        });
        // add proxy views for components
        addProxyViewsForTree(scene);
        // The root only hosts proxies and never draws, so drawing and caching are disabled.
        setWillNotCacheDrawing(true);
        setWillNotDraw(true);
    }

    protected View findProxyView(Component component) {
        // This is a linear scan over all children, so a full tree removal costs O(n²) in the
        // number of proxies. If several proxies share a component, only the first one is returned.
        int nbrChildren = getChildCount();
        for (int i = 0; i < nbrChildren; i++) {
            View child = getChildAt(i);
            if (child instanceof TestProxy) {
                Component childComponent = ((TestProxy)child).getComponent();
                if (childComponent == component) {
                    return child;
                }
            }
        }
        return null;
    }

    protected View addProxyView(Component component) {
        View proxyView = onCreateProxyView(getContext(), component);
        if (proxyView != null) {
            // match the component's id
            proxyView.setId(component.getId());
            // update the TestProxy instance
            ((TestProxy)proxyView).onAddedForComponent(component);
            // add proxy view
            addView(proxyView);
        }
        return proxyView;
    }

    protected View removeProxyView(Component component) {
        View view = findProxyView(component);
        if (view != null) {
            component.getListeners().removeListener((ProxyView.ProxyViewChangeHandler) view.getTag());
            removeView(view);
        }
        return view;
    }

    protected void addProxyViewsForTree(Component rootComponent) {
        // The parent is processed before its children, recursively. A component that gets no proxy
        // still has its children visited.
        addProxyView(rootComponent);
        int nbrChildren = rootComponent.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            addProxyViewsForTree(rootComponent.getChild(i));
        }
    }

    protected void removeProxyViewsForTree(Component rootComponent) {
        // Only the first matching proxy is removed per component, and the children are visited
        // even when no proxy was found.
        removeProxyView(rootComponent);
        int nbrChildren = rootComponent.getNbrChildren();
        for (int i = 0; i < nbrChildren; i++) {
            removeProxyViewsForTree(rootComponent.getChild(i));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // does nothing
    }
    
    @Override
    public void draw(Canvas canvas) {
        // does nothing
    }

    /**
     * Callback handler that creates a proxy view for a component. The default implementation
     * creates a {@link ProxyTextView} for each {@link com.velnenor.flix.components.Component.TextComponent}
     * and each named component, and a {@link ProxyView} for components with an id or, when all
     * components are included, for all other components, as allowed by the component type flags.
     * 
     * @param context the application context.
     * @param component the component.
     * @return a {@link TestProxy} implementation, or null.
     */
    protected View onCreateProxyView(Context context, Component component) {
        View view = null;
        // The checks are ordered, so each component falls into exactly one category. A text
        // component with an id is gated only by COMPONENTS_WITH_TEXT, and a component with an id
        // and a name only by COMPONENTS_WITH_ID.
        if (isTextComponent(component)) {
            if ((mComponentTypes & COMPONENTS_WITH_TEXT) != 0) {
                view = new ProxyTextView(context, component);
            }
        } else if (isComponentWithId(component)) {
            if ((mComponentTypes & COMPONENTS_WITH_ID) != 0) {
                view = new ProxyView(context, component);
            }
        } else if (isComponentWithName(component)) {
            if ((mComponentTypes & COMPONENTS_WITH_NAME) != 0) {
                view = new ProxyTextView(context, component);
            }
        } else if (mComponentTypes == COMPONENTS_ALL) {
            view = new ProxyView(context, component);
        }
        return view;
    }

    protected static boolean isTextComponent(Component component) {
        return component instanceof Component.TextComponent;
    }

    protected static boolean isComponentWithId(Component component) {
        // -1 is the id value treated as "no id".
        return component.getId() != -1;
    }

    protected static boolean isComponentWithName(Component component) {
        // Both null and empty names count as no name.
        return component.getName() != null && component.getName().length() > 0;
    }

}
