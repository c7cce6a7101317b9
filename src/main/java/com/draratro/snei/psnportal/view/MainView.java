/*
 * Shows a stack of category views, one per navigation level, and animates moves between them with
 * flips about the X axis. The view registers with the model while it has a parent. The first load
 * callback, whether it succeeds or fails, builds the root view, sizes the view to its children and
 * notifies the listener once. showNext pushes a view through a two-phase flip: the current view
 * rotates out, and only then is the next view added and rotated in. showPrevious pops the top view
 * with the reverse flip, and it never pops the root. Releasing a touch anywhere is forwarded to
 * the control as a back action.
 */
package com.draratro.snei.psnportal.view;

import android.graphics.ColorFilter;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.draratro.snei.psnportal.data.CategoryItem;
import com.draratro.snei.psnportal.model.Model;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.TouchArea;
import com.velnenor.flix.components.modifiers.LightingModifier;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.components.util.Layouter;
import com.velnenor.flix.util.Animation;

public class MainView extends TouchArea implements Model.ModelListener {

    /**
     * Peak lightening of an incoming view: the in-animation scales it by (1 - value), so at value
     * 0.5 the filter lightens by 0.15, and at value 1 by 0.
     */
    private static final float ANIM_LIGHTENING = .3f;

    /**
     * Durations of the in and out halves of a flip. A full transition takes their sum, because the
     * in half is only started from the out half's onFinish.
     */
    private static final int CATEGORY_ANIM_DURATION_IN = 150;
    private static final int CATEGORY_ANIM_DURATION_OUT = 150;

    private final Model mModel;
    private final Control mControl;
    private final MainViewListener mListener;

    /**
     * Holds one CategoryView per level, oldest first. The last child is the visible one, and
     * showPrevious relies on this order to find the level below it.
     */
    private final Component mCategoryContainer;

    private CategoryItem mRootCategoryItem;
    /**
     * Makes sure the root view is built only once. Later load callbacks only refresh
     * mRootCategoryItem.
     */
    private boolean mViewLoaded;

    public MainView(Scene scene, Model model, Control control, MainViewListener listener) {
        super(scene);
        mModel = model;
        mControl = control;
        mListener = listener;

        mCategoryContainer = new Component(scene);
    }

    @Override
    protected void onAddedTo(Component parent) {
        addChild(mCategoryContainer);

        // Paired with the removal in onRemovedFrom, so the model stops calling back into a
        // detached view.
        mModel.addListener(this);
    }

    @Override
    protected void onRemovedFrom(Component parent) {
        mModel.removeListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is consumed and turned into a back action. Every other action returns
        // false.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mControl.onBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onModelLoaded() {
        // Stored even when the view is already loaded, but the existing root CategoryView is not
        // rebuilt with the new item.
        mRootCategoryItem = mModel.getRootCategory();

        if (!mViewLoaded) {
            CategoryView categoryView = createCategoryView(mRootCategoryItem);
            mCategoryContainer.addChild(categoryView);

            setSizeToChildren(true);

            mViewLoaded = true;

            notifyViewLoaded();
        }
    }

    @Override
    public void onModelLoadFailed() {
        if (!mViewLoaded) {
            // On failure the root view gets a null item, so createCategoryView skips setName. The
            // view still counts as loaded, so a later successful load will not replace this view.
            CategoryView categoryView = createCategoryView(null);
            mCategoryContainer.addChild(categoryView);

            setSizeToChildren(true);

            mViewLoaded = true;

            notifyViewLoaded();
        }
    }

    public void showNext(CategoryItem nextCategoryItem) {
        // The next view is not added here but in the out-animation's onFinish. Until then, the
        // current view stays the container's last child.
        CategoryView currentCategoryView = (CategoryView) mCategoryContainer.getLastChild();
        CategoryView nextCategoryView = createCategoryView(nextCategoryItem);

        Animation animation = createNextAnimation(currentCategoryView, nextCategoryView);
        getScene().addTask(animation);
    }

    public CategoryItem showPrevious() {
        // With only the root view there is nothing to go back to. For example, a count of 1
        // returns null, which tells the caller the root is showing.
        if (mCategoryContainer.getNbrChildren() < 2) {
            return null;
        }

        CategoryView currentCategoryView = (CategoryView) mCategoryContainer.getLastChild();
        CategoryView previousCategoryView = (CategoryView) mCategoryContainer
                .getChild(mCategoryContainer.getNbrChildren() - 2);

        Animation animation = createPreviousAnimation(currentCategoryView, previousCategoryView);
        getScene().addTask(animation);

        // Returned as soon as the animation is queued, before the current view is removed, so the
        // caller learns the destination while the flip is still running.
        return previousCategoryView.getCategoryItem();
    }

    /* Internal helper methods */

    private CategoryView createCategoryView(CategoryItem categoryItem) {
        CategoryView categoryView = new CategoryView(getScene(), mControl);
        if (categoryItem != null) {
            categoryView.setName(categoryItem.getId());
        }
        categoryView.setCategoryItem(categoryItem);
        categoryView.setCameraProjection(PROJECTION_3D);
        return categoryView;
    }

    /**
     * The current view turns from 0 to 90 degrees while accelerating, then the next view turns
     * from -90 to 0 while decelerating, so the two halves meet edge-on. The current view is left
     * in the container under the next one, at 90 degrees and without interaction, so that
     * showPrevious can flip it back.
     */
    private Animation createNextAnimation(final CategoryView current, final CategoryView next) {

        /* Create the animation that flips the current item 90 degrees away. */
        ComponentAnimation animation = new ComponentAnimation(current,
                CATEGORY_ANIM_DURATION_OUT);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setRotationX(0f, 90f);
        animation.addListener(new ComponentAnimation.Listener() {

            @Override
            public void onStart(Animation animation) {
                current.setInteractionEnabled(false);
            }

            @Override
            public void onFinish(Animation animation) {
                next.setInteractionEnabled(false);

                /* Add the next item. */
                mCategoryContainer.addChild(next);
                // Aligns next to current with the 0.5 factors, then snaps it to whole pixels.
                Layouter.place(next, current, .5f, .5f);
                Layouter.snapToPixel(next);
                // Starts next edge-on, at the same angle the in-animation begins from.
                next.setRotation(-90f, 0f, 0f);

                /* Create the animation that flips the next item into place. */
                ComponentAnimation inAnimation = new ComponentAnimation(next,
                        CATEGORY_ANIM_DURATION_IN) {

                    @Override
                    public void onUpdate(float value, float delta) {
                        super.onUpdate(value, delta);

                        // Lightening fades from ANIM_LIGHTENING at value 0 to none at value 1.
                        ColorFilter filter = LightingModifier.getLightenFilter(ANIM_LIGHTENING
                                * (1f - value));
                        ((CategoryView) getComponent()).setColorFilter(filter);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        next.setInteractionEnabled(true);
                    }
                };
                inAnimation.setInterpolator(new DecelerateInterpolator());
                inAnimation.setRotationX(-90f, 0f);
                getScene().addTask(inAnimation);
            }
        });
        return animation;
    }

    /**
     * The mirror of createNextAnimation with the signs reversed: the current view turns from 0 to
     * -90 and is removed from the container, then the previous view turns from 90 to 0, so going
     * back flips the other way.
     */
    private Animation createPreviousAnimation(final CategoryView current, final CategoryView previous) {

        /* Create the animation that flips the current item 90 degrees away. */
        ComponentAnimation animation = new ComponentAnimation(current,
                CATEGORY_ANIM_DURATION_OUT);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setRotationX(0f, -90f);
        animation.addListener(new ComponentAnimation.Listener() {

            @Override
            public void onStart(Animation animation) {
                current.setInteractionEnabled(false);
            }

            @Override
            public void onFinish(Animation animation) {

                /* Remove the current item. */
                mCategoryContainer.removeChild(current);

                // Puts the previous view edge-on from the side its in-animation starts at. Its
                // earlier out-flip had left it at 90 degrees, which matches this value.
                previous.setRotation(90f, 0f, 0f);

                /* Create the animation that flips the previous item into place. */
                ComponentAnimation inAnimation = new ComponentAnimation(previous,
                        CATEGORY_ANIM_DURATION_IN) {

                    @Override
                    public void onUpdate(float value, float delta) {
                        super.onUpdate(value, delta);

                        ColorFilter filter = LightingModifier.getLightenFilter(ANIM_LIGHTENING
                                * (1f - value));
                        ((CategoryView) getComponent()).setColorFilter(filter);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Re-enables interaction, which was switched off when this view flipped
                        // out to make way for the next one.
                        previous.setInteractionEnabled(true);
                    }
                };
                inAnimation.setInterpolator(new DecelerateInterpolator());
                inAnimation.setRotationX(90f, 0f);
                getScene().addTask(inAnimation);
            }
        });

        return animation;
    }

    private void notifyViewLoaded() {
        if (mListener != null) {
            mListener.onViewLoaded(this);
        }
    }

    /**
     * Called once, when the first load callback has added the root view.
     */
    public interface MainViewListener {
        public void onViewLoaded(MainView mainView);
    }
}
