package com.draratro.snei.psnportal.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Layout;
import android.view.animation.AccelerateInterpolator;

import com.draratro.snei.psnportal.R;
import com.velnenor.flix.components.Button;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;

/**
 * Category item button, icon and descriptive text.
 */
class ItemComponent extends Button {

    /**
     * The time it takes each way in the zoom in/out animation. And the scaling
     * factor.
     */
    private static final long ANIM_TIME = 80;

    /** @internal */
    private static final float ANIM_SCALING = 0.9f;

    /**
     * Created a touchable item component.
     *
     * @param scene Parent scene.
     * @param label The item label.
     * @param icon The item icon.
     */
    public ItemComponent(Scene scene, String label, Bitmap icon) {
        // The icon and label are drawn once into a single bitmap (mItemImage), which is what is
        // shown and animated.
        super(scene);

        mItemImage = new Image(scene);
        mContent = new Component(scene);
        mLabel = new Label(scene, label);
        // The label wraps to at most two lines. Its width is fixed later, in onAddedTo, once the
        // icon width is known.
        mLabel.setTextMaxLines(2);
        mLabel.setLayoutAlignment(Layout.Alignment.ALIGN_CENTER);
        mLabel.setTextSizeDimen(R.dimen.item_name_text_size);
        mIcon = new Image(scene, icon);
        final Resources resources = scene.getContext().getResources();
        final float iconVerticalMargin = resources
                .getDimensionPixelSize(R.dimen.item_icon_vert_magin);
        final float iconBottomMargin = resources
                .getDimensionPixelSize(R.dimen.item_icon_bottom_magin);
        mIcon.setPadding(iconVerticalMargin, 0, iconVerticalMargin, iconBottomMargin);
    }

    /**
     * The order matters: the label width must be set before refreshLayout, and both children must
     * be laid out and enveloped before createBitmap captures them.
     */
    @Override
    protected void onAddedTo(Component parent) {
        // Update the max width of the Label, to wrap text correctly.
        mLabel.setTextMaxWidth(mIcon.getWidth());
        // The 2 px side margins keep the text from touching the icon edges.
        mLabel.setInnerMargin(2, 0, 2, 0);
        mLabel.refreshLayout();
        mContent.addChild(mIcon);
        mContent.addChild(mLabel);
        Layouter.place(mLabel,
                0.5f, 0.0f,
                mIcon, 0.5f, 1.0f);
        Layouter.envelopDescendants(mContent);
        mItemImage.setBitmap(mContent.createBitmap());
        // All of the following objects added here will be
        // removed in onRemovedFrom.
        addChild(mItemImage);
        // The button's touch area is sized to the rendered bitmap.
        setSizeTo(mItemImage);
    }

    @Override
    protected void onRemovedFrom(Component parent) {
        // mContent is never added as a child, so it is cleared separately from this button's own
        // children.
        mContent.clear();
        clear();
    }

    @Override
    public void onPress(float x, float y) {
        // The press animation scales down from 1 to 0.9 over 80 ms; the release animation reverses
        // it. A release without a press still starts from 0.9.
        getScene().addTask(
                new ComponentAnimation(mItemImage, ANIM_TIME)
                        .setScaling(1f, ANIM_SCALING)
                        .setInterpolator(new AccelerateInterpolator()));
    }

    @Override
    public void onRelease(float x, float y) {
        getScene().addTask(
                new ComponentAnimation(mItemImage, ANIM_TIME)
                        .setScaling(ANIM_SCALING, 1f)
                        .setInterpolator(new AccelerateInterpolator()));
    }

    // \cond

    private final Label mLabel;

    private final Component mContent;

    private final Image mItemImage;

    private final Image mIcon;

    // \endcond

}
