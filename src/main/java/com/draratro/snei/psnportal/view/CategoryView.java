/*
 * Builds and shows one category as a FLIX image on a folder background. It holds a title image
 * and, lower down, a row of item buttons, plus a full-size touch area that claims touches inside
 * the view. setCategoryItem replaces the contents, fetching the title and each item's icon and
 * label through ResourceLoaderFactory loaders. Each item button reports clicks, together with its
 * on-screen bounds, to the Control given at construction. Fixed children are attached in onAddedTo
 * and cleared in onRemovedFrom, while the item row is rebuilt on every setCategoryItem call.
 */
package com.draratro.snei.psnportal.view;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.draratro.snei.psnportal.R;
import com.draratro.snei.psnportal.data.CategoryItem;
import com.draratro.snei.psnportal.data.Item;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchArea;
import com.velnenor.flix.components.util.Layouter;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a category view. The category view includes the title image, all
 * items in that category and a background image.
 */
class CategoryView extends Image {
    // \cond

    private static final float POSITION_ITEM_CONTAINER = 0.68F;

    /**
     * Relative y used with an x of 0.5 when placing the title; the item container is placed the
     * same way with POSITION_ITEM_CONTAINER.
     */
    private static final float POSITION_TITLE = 0.21F;

    // \endcond

    /**
     * @internal
     */
    private final Control mControl;

    /**
     * @internal
     */
    private final TouchArea mTouchBlocker;

    /**
     * @internal
     */
    private final Image mTitle;

    /**
     * @internal
     */
    private final Component mItemContainer;

    /**
     * @internal
     */
    private CategoryItem mCategoryItem;

    /**
     * @internal
     */
    private final int mIconSize;

    /**
     * Constructor.
     *
     * @param scene
     */
    public CategoryView(Scene scene, Control control) {
        super(scene);
        setBitmap(R.drawable.folder_bg);

        mTouchBlocker = new TouchArea(scene) {
            @Override
            public boolean onTouch(int type, boolean inside, float x,
                    float y, MotionEvent event) {
                // Returns true for touches inside the blocker's area and false outside, so only
                // touches outside the view are left for other components.
                return inside;
            }
        };
        mTitle = new Image(scene);
        mItemContainer = new Component(scene);

        // The icon size is read once, in pixels, and passed to every item loader.
        mIconSize = scene.getContext().getResources()
                .getDimensionPixelSize(R.dimen.item_icon_size);

        mControl = control;
    }

    @Override
    protected void onAddedTo(Component parent) {
        // Children are re-added on every attach because onRemovedFrom clears them. The blocker is
        // sized to this view before the title and items are placed.
        addChild(mTouchBlocker);
        mTouchBlocker.setSizeToParent();
        addChild(mTitle);
        Layouter.place(mTitle, this, 0.5f, POSITION_TITLE);
        addChild(mItemContainer);
        Layouter.place(mItemContainer, this, 0.5f, POSITION_ITEM_CONTAINER);
    }

    @Override
    protected void onRemovedFrom(Component parent) {
        clear();
    }

    /**
     * Set the category to display.
     *
     * @param categoryItem The category to display. Pass <code>null</code> to
     *            remove the current items.
     */
    public void setCategoryItem(CategoryItem categoryItem) {
        mCategoryItem = categoryItem;

        // Old item components are cleared first so switching categories doesn't stack rows. A null
        // category leaves the container empty with no title, while a category with a null or empty
        // item list gets the no-content label.
        mItemContainer.clear();
        if (categoryItem == null) {
            mTitle.setBitmap(null);
        } else {
            setTitle(categoryItem);
            setItems(categoryItem.getItems());
        }
    }

    /**
     * Return the category currently selected view.
     *
     * @return The selected category.
     */
    public CategoryItem getCategoryItem() {
        return mCategoryItem;
    }

    /**
     * Enable/disable touch input for this category view.
     *
     * @param enable Set to <code>true</code> to enable touch input.
     */
    public void setInteractionEnabled(boolean enable) {
        int nrChildren = mItemContainer.getNbrChildren();
        for (int i = 0; i < nrChildren; i++) {
            Component c = mItemContainer.getChild(i);
            // Only ItemComponent children are toggled; the no-content Label is skipped.
            if (c instanceof ItemComponent) {
                ((ItemComponent)c).setTouchEnabled(enable);
            }
        }
    }

    /** @internal */
    private void setTitle(CategoryItem categoryItem) {
        CategoryLoader resLoader = ResourceLoaderFactory.getCategoryItemLoader(
                getScene().getContext(), categoryItem);
        // The loader may return null, in which case no title image is shown.
        mTitle.setBitmap(resLoader.loadTitleImage());
    }

    /** @internal */
    private void setItems(List<Item> items) {
        if (items == null || items.isEmpty()) {
            Label noContent = new Label(getScene(), R.string.no_content);
            mItemContainer.addChild(noContent);
        } else {
            List<ItemComponent> itemComps = new ArrayList<ItemComponent>();
            for (Item item : items) {
                ItemComponent itemComp = createItemComponent(item);
                // Each component joins the container before placeItems runs, so the final centring
                // step covers all of them.
                mItemContainer.addChild(itemComp);
                itemComps.add(itemComp);
            }
            float spacing = getScene().getContext().getResources()
                    .getDimension(R.dimen.item_spacing);
            placeItems(spacing, mItemContainer, itemComps);
        }
        // Runs for both branches, rounding the container's descendants to pixel positions after
        // layout.
        Layouter.snapDescendantsToPixel(mItemContainer);
    }

    /** @internal */
    private ItemComponent createItemComponent(final Item item) {
        ItemLoader resLoader = ResourceLoaderFactory.getItemLoader(
                getScene().getContext(), item);
        Bitmap icon = resLoader.loadIcon(mIconSize);
        String label = resLoader.loadLabel();
        return new ItemComponent(getScene(), label, icon) {
            @Override
            public void onClick(float x, float y) {
                // Bounds are truncated to ints. If world x plus getPointX(0) is 60.7 and the width
                // is 80.4, left is 60 and right is (int)140.4 = 140.
                final int left = (int)(getWorldX() + getPointX(0.0f));
                final int top = (int)(getWorldY() + getPointY(0.0f));
                final int right = (int)(left + getWidth());
                final int bottom = (int)(top + getHeight());
                final Rect rect = new Rect(left, top, right, bottom);
                mControl.onClick(item, rect);
            }
        };
    }

    /** @internal */
    private static void placeItems(float spacing, Component container,
            List<ItemComponent> itemComps) {
        // setItems calls this only with a non-empty list, so the exception is never reached from
        // there.
        if (itemComps.isEmpty()) {
            throw new IllegalArgumentException("No children to distribute");
        }

        int nrOfChildren = itemComps.size();
        // Starts at 1: the first item is the anchor, and each next item is placed relative to its
        // predecessor and then shifted by spacing. With three items and a spacing of 12, two gaps
        // of 12 separate them. The whole group is then centred in the container.
        for (int i = 1; i < nrOfChildren; i++) {
            Component child = itemComps.get(i);
            Layouter.place(child,
                    0.0f, 0.0f,
                    itemComps.get(i - 1), 1.0f, 0.0f);
            child.move(spacing, 0.0f);
        }

        Layouter.placeDescendants(0.5f, 0.5f, container, 0.5f, 0.5f);
    }

    /**
     * Tints this view's background through its paint; package-private, so it is only callable from
     * this package.
     */
    void setColorFilter(ColorFilter cf) {
        getPaint().setColorFilter(cf);
    }

}
