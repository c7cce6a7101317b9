package com.draratro.snei.psnportal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.draratro.snei.psnportal.data.AppItem;
import com.draratro.snei.psnportal.data.CategoryItem;
import com.draratro.snei.psnportal.data.Item;
import com.draratro.snei.psnportal.model.Evaluator;
import com.draratro.snei.psnportal.model.Model;
import com.draratro.snei.psnportal.settings.SettingsFactory;
import com.draratro.snei.psnportal.util.ActivityUtil;
import com.draratro.snei.psnportal.util.PsnGaHelper;
import com.draratro.snei.psnportal.util.XLog;
import com.draratro.snei.psnportal.view.Control;
import com.draratro.snei.psnportal.view.MainView;
import com.velnenor.flix.SceneView;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ComponentAnimation;
import com.velnenor.flix.debug.FlixConfiguration;

/**
 * The launching Activity.
 * 
 * <p>
 * This loads the model, starts other apps and reports to GA.
 * 
 * <p>
 * The user interface is implemented with Flix, in the package
 * com.draratro.snei.psnportal.view.
 * 
 */
public class MainActivity extends Activity implements MainView.MainViewListener {

    /**
     * Tag used for every XLog warning written by this activity.
     */
    private static final String CLAZZ = MainActivity.class.getSimpleName();

    /**
     * Window dim amount applied behind the scene while the portal is in the foreground; 0 is no
     * dim and 1 is fully black.
     */
    private static final float DIM_BACKGROUND = 0.6f;
    /**
     * Duration, shared by the open and close animations, of the scale, move and fade.
     */
    private static final int OPEN_CLOSE_DURATION = 150;
    private static final boolean DEBUG_SOURCE = false;

    // IDs
    private static final int MAIN_VIEW = 1;

    private SceneView mSceneView;
    private Model mModel;
    private Component mBaseContainer;

    /**
     * Launcher icon bounds captured in onCreate; null when the launching intent carries none,
     * which disables the fly-out from the icon.
     */
    private Rect mOpenSourceBounds;

    /**
     * Animation end points in scene coordinates, where (0, 0) is the scene center; filled by
     * calculatePositions before openAnimation reads them.
     */
    private int mAnimateTargetX;
    private int mAnimateTargetY;
    private int mAnimateSourceX;
    private int mAnimateSourceY;

    /**
     * Set once a leave reason has been pushed, so onStop, onUserLeaveHint and handleBack report
     * only one reason per visit and back cannot start a second close.
     */
    private boolean mIsClosing;

    static {
        // Runs once per class load, before any SceneView is created.
        FlixConfiguration.setDebugEnabled(DEBUG_SOURCE);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get the source bounds (launch animation)
        mOpenSourceBounds = getIntent().getSourceBounds();

        mSceneView = new SceneView(getApplicationContext());
        mSceneView.setFitsSystemWindows(true);
        mSceneView.setupAccessibility();
        setUpScene();
        setContentView(mSceneView);

        mModel = new Model(SettingsFactory.createResourceLoader(this), new Evaluator(this,
                ActivityUtil.getInstance()));
        mModel.addListener(mGaModelListener);
        // Loading starts after the scene view is set up; the GA listener is registered first so
        // neither the loaded nor the failed callback is missed.
        mModel.load();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PsnGaHelper.readAndSetGaEnabled(this.getApplicationContext());
        PsnGaHelper.startSession(this.getApplicationContext());
        // Reset on every start because the activity may be shown again after a leave reason was
        // pushed.
        mIsClosing = false;
        // The main view needs mBaseContainer, which is only created in onSceneCreated, so building
        // it waits for the scene when that has not happened yet.
        if (mSceneView.isSceneCreated()) {
            createAndAddMainView();
        } else {
            mSceneView.getScene().addLifeCycleListener(new Scene.LifeCycleListener.Adapter() {
                @Override
                public void onSceneCreated(final Scene scene, final int width, final int height) {
                    createAndAddMainView();
                }
            });
        }

        dimBackground(true);
        // clear animation
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dimBackground(false);
        // Pending animations are dropped before the view is removed, so a running close animation
        // cannot touch components that are gone.
        mSceneView.getScene().clearTasks();
        MainView mainView = getMainView();
        if (mainView != null) {
            mainView.removeFromScene();
        }
        // No back press, app launch or home press marked the exit, so the leave is reported as
        // OTHER.
        if (!mIsClosing) {
            // left without back, app launch or user leave hint
            PsnGaHelper.pushLeaveReason(this.getApplicationContext(),
                    PsnGaHelper.LEAVE_ACTION_OTHER);
        }
        PsnGaHelper.endSession(this.getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mModel.removeListener(mGaModelListener);
    }

    @Override
    protected void onUserLeaveHint() {
        // this is called when the user press e.g. home.
        if (!mIsClosing) {
            overridePendingTransition(R.anim.onuseleavehint_enter, R.anim.onuseleavehint_exit);
            MainView mainView = getMainView();
            if (mainView != null) {
                mainView.removeFromScene();
            }
            mIsClosing = true;
            PsnGaHelper.pushLeaveReason(this.getApplicationContext(),
                    PsnGaHelper.LEAVE_ACTION_USERLEAVEHINT);
        }
        dimBackground(false);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * The back button was pressed. Go to the previous folder if possible else
     * finish the activity.
     */
    private void handleBack() {
        CategoryItem previous = null;
        MainView mainView = getMainView();
        if (mainView != null) {
            previous = mainView.showPrevious();
        }
        // Closing only happens at the root folder, and only once; a second back press during the
        // close animation does nothing.
        if (previous == null && !mIsClosing) {
            mIsClosing = true;
            // The animation's onFinish calls finish(), so the activity stays alive until the
            // snapshot has shrunk back to the source; with no main view yet it finishes at once.
            if (mainView != null) {
                closeAnimation(mainView);
            } else {
                finish();
            }
            // clear animation 
            overridePendingTransition(0, 0);
            PsnGaHelper.pushLeaveReason(this.getApplicationContext(),
                    PsnGaHelper.LEAVE_ACTION_BACK);
        }
        // Only a folder step back counts as a new screen; leaving the root was already reported as
        // BACK.
        if (previous != null) {
            PsnGaHelper.pushScreenFromItem(this.getApplicationContext(), previous);
        }
    }

    /**
     * Setup Flix.
     */
    private void setUpScene() {
        // Registered before setContentView so the base container exists before any onSceneCreated
        // listener added in onStart builds the main view.
        mSceneView.getScene().addLifeCycleListener(new Scene.LifeCycleListener.Adapter() {
            @Override
            public void onSceneCreated(final Scene scene, final int width, final int height) {
                mBaseContainer = new Component(scene);
                scene.addChild(mBaseContainer);
                mBaseContainer.prepareForDrawing();
            }
        });
    }

    /**
     * Creates the main view with its control and adds it to the scene.
     */
    private void createAndAddMainView() {
        // creating the call-back listener (our controlling layer)
        Control control = new Control() {
            @Override
            public void onClick(final Item item, final Rect targetBounds) {
                // notify the scene's accessibility handler
                mSceneView.getScene().getAccessibility().performAction(
                        AccessibilityNodeInfo.ACTION_CLICK);
                if (item instanceof AppItem) {
                    boolean gPlay = false;
                    Intent intent = null;
                    AppItem appItem = (AppItem) item;
                    // A launchable activity in the package is preferred; Google Play is the
                    // fallback only for open-play items when Play is available.
                    ActivityInfo info = ActivityUtil.getInstance().getLaunchActivityForPackage(
                            getPackageManager(), appItem.getPackageName());
                    if (info != null) {
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName(info.packageName, info.name);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The tapped item's bounds travel to the launched app as its source
                        // bounds.
                        intent.setSourceBounds(targetBounds);
                    } else if (appItem.isOpenPlay()
                            && ActivityUtil.getInstance().isGooglePlayAvailable(MainActivity.this)) {
                        // open play is possible and Google Play
                        intent = ActivityUtil.getInstance().getGooglePlayIntent(MainActivity.this,
                                appItem.getPackageName());
                        gPlay = true;
                    } else {
                        XLog.W.log(CLAZZ, "Failed to launch activity. Activity not found.");
                    }
                    // With no intent, nothing is reported and the portal stays open.
                    if (intent != null) {
                        startActivitySafe(intent);
                        // Marked before finish() so the later onStop does not also push OTHER.
                        mIsClosing = true;
                        PsnGaHelper.pushLeaveReasonApp(MainActivity.this.getApplicationContext(),
                                appItem, gPlay);
                        PsnGaHelper.pushScreenFromItem(MainActivity.this.getApplicationContext(),
                                appItem, gPlay);
                        finish();
                    }
                } else if (item instanceof CategoryItem) {
                    CategoryItem category = (CategoryItem) item;
                    MainView mainView = getMainView();
                    if (mainView != null) {
                        mainView.showNext(category);
                        PsnGaHelper.pushScreenFromItem(MainActivity.this.getApplicationContext(),
                                category);
                    }
                }
            }

            @Override
            public void onBack() {
                // notify the scene's accessibility handler
                mSceneView.getScene().getAccessibility().performAction(
                        AccessibilityNodeInfo.ACTION_CLICK);
                // Go back in menu hierarchy.
                handleBack();
            }
        };

        // putting the main view on the scene
        MainView mainView = new MainView(mSceneView.getScene(), mModel, control, this);
        // The id lets getMainView find this view from any callback through scene.findById.
        mainView.setId(MAIN_VIEW);
        mBaseContainer.addChild(mainView);
    }

    /**
     * View opening animation.
     * 
     * @param mainView
     *            The main view that is being opened.
     */
    private void openAnimation(final MainView mainView) {
        Scene scene = mSceneView.getScene();
        // The snapshot is animated in place of the live view, which stays hidden until onFinish.
        final Image snapshot = new Image(scene, mainView.createBitmap());
        ComponentAnimation animation = new ComponentAnimation(mBaseContainer, OPEN_CLOSE_DURATION) {
            @Override
            public void onStart() {
                super.onStart();
                // replace the main view with the snap shot
                mainView.setVisible(false);
                mBaseContainer.addChild(snapshot);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // replace the snap shot with the main view
                mainView.setVisible(true);
                mBaseContainer.removeChild(snapshot);
            }
        };

        // animate scaling, position and alpha
        animation.setInterpolator(new DecelerateInterpolator());
        // Grows from nothing at the launcher icon's center to full size at the computed target.
        animation.setScaling(0.0f, 1.0f);
        animation.setPosition(mAnimateSourceX, mAnimateSourceY, mAnimateTargetX, mAnimateTargetY);
        animation.setDescendantAlpha(0.0f, 1.0f);
        scene.addTask(animation);
    }

    /**
     * Animates from the current location out to the source bounds.
     * 
     * @param mainView
     *            The main view from which the bitmap snap shot is created and
     *            used during the animation.
     */
    private void closeAnimation(final MainView mainView) {
        Scene scene = mSceneView.getScene();
        final Image snapshot = new Image(scene, mainView.createBitmap());
        ComponentAnimation animation = new ComponentAnimation(mBaseContainer, OPEN_CLOSE_DURATION) {
            @Override
            public void onStart() {
                super.onStart();
                // hide the main view and replace it with the snap shot
                mainView.setVisible(false);
                mBaseContainer.addChild(snapshot);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // remove the remaining layout and snapshot
                mBaseContainer.removeChild(mainView);
                mBaseContainer.removeChild(snapshot);
                mSceneView.invalidate();
                finish();
                overridePendingTransition(0, 0);
            }
        };
        // animate scaling, position and alpha
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setScaling(1.0f, 0.0f);
        animation.setPosition(mAnimateTargetX, mAnimateTargetY, mAnimateSourceX, mAnimateSourceY);
        animation.setDescendantAlpha(1.0f, 0.0f);
        scene.addTask(animation);
        // The dim is cleared at once, while the animation is still running.
        dimBackground(false);
    }

    /**
     * Dims or clears the dimmed background state.
     * 
     * @param show
     *            true to dim, false to clear
     */
    private void dimBackground(final boolean show) {
        if (show) {
            getWindow().setDimAmount(DIM_BACKGROUND);
            getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The portal never stays in the background; any pause ends it unless it is already
        // finishing.
        if (!isFinishing()) {
            // finish when leaving the foreground
            finish();
        }
    }

    @Override
    public void onViewLoaded(final MainView mainView) {
        // Sizing and positions need the loaded view's final size, so the open animation waits for
        // this callback.
        mBaseContainer.setSizeToChildren(true);
        calculatePositions(mainView);
        openAnimation(mainView);
        Item root = mModel.getRootCategory();
        PsnGaHelper.pushScreenFromItem(this.getApplicationContext(), root);
    }

    /**
     * Utility to start an external activity.
     * 
     * @param intent
     *            The intent to start
     */
    private void startActivitySafe(final Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            XLog.W.log(CLAZZ, "Failed to start activity", e);
        }
    }

    /**
     * Calculates the position for the animations.
     * 
     * @param mainView
     *            The main view for which to calculate correct position
     */
    private void calculatePositions(final MainView mainView) {
        Rect openSourceBounds = getIntent().getSourceBounds();
        if (mOpenSourceBounds != null) {
            // Note: (0, 0) is in the center of the scene
            Scene scene = mSceneView.getScene();
            // Space between the view edge and the source; zero places the view's edge on the
            // source edge.
            final int gap = 0;

            mAnimateSourceX = fromDisplayToSceneX(mOpenSourceBounds.centerX());
            mAnimateSourceY = fromDisplayToSceneY(mOpenSourceBounds.centerY());

            // default calculation (same x and y position)
            int targetXPos = mAnimateSourceX;
            int targetYPos = mAnimateSourceY;

            // border is the decor frame borders
            Rect border = getDecorBorder();

            if (getResources().getBoolean(R.bool.center_horizontally)) {
                // center animation horizontally
                targetXPos = 0;
            }

            // default position is above source item
            float f = mainView.getHeight() / 2f + gap;
            targetYPos = (int) (fromDisplayToSceneY(openSourceBounds.top) - f);

            // check if outside the decor frame borders
            Rect r = getMainViewBoundsOnPosition(mainView, targetXPos, targetYPos);

            // check x
            if (r.left < border.left) {
                targetXPos += (border.left - r.left);
            } else if (r.right > border.right) {
                targetXPos -= (r.right - border.right);
            }

            // check y
            if (r.top < border.top) {
                int aboveYPos = targetYPos;
                // outside top border, move down
                f = mainView.getHeight() / 2f + gap;
                // The view is flipped below the source: its center is half a height past the
                // source bottom in scene coordinates.
                targetYPos = (int) (openSourceBounds.bottom - scene.getWorldY() + f);
                r = getMainViewBoundsOnPosition(mainView, targetXPos, targetYPos);
                if (r.bottom > border.bottom) {
                    // still outside bottom border, use the target above the source
                    targetYPos = aboveYPos;
                }
            }

            mAnimateTargetX = targetXPos;
            mAnimateTargetY = targetYPos;
        } else {
            // source not available
            mAnimateTargetX = mAnimateSourceX = 0;
            mAnimateTargetY = mAnimateSourceY = 0;
        }
    }

    // ------------
    // helpers
    // ------------

    private MainView getMainView() {
        Scene scene = mSceneView.getScene();
        return (MainView) scene.findById(MAIN_VIEW);
    }

    /**
     * Retrieves the FLIX bounds of the main view as it would appear on the
     * given position.
     * 
     * @param mainView
     *            The main view
     * @param cX
     *            The position x value
     * @param cY
     *            The position y value
     * @return the FLIX bounds of the main view if located on the position
     */
    private static Rect getMainViewBoundsOnPosition(final MainView mainView, final int cX,
            final int cY) {
        return getComponentBounds(mainView, cX, cY);
    }

    /**
     * Retrieves the FLIX bounds of the specified Component as it would appear
     * on the given position.
     * 
     * @param component
     *            The component
     * @param cX
     *            The position x value
     * @param cY
     *            The position y value
     * @return the FLIX bounds of the component if it was located on the
     *         position
     */
    private static Rect getComponentBounds(final Component component, final int cX, final int cY) {
        // Half sizes are truncated to ints, so an odd width gives bounds one pixel narrower than
        // the component.
        final int x = (int) (component.getWidth() / 2f);
        final int y = (int) (component.getHeight() / 2f);
        return new Rect(-x + cX, -y + cY, x + cX, y + cY);
    }

    /**
     * Gets the decor frame borders transformed to flix coordinate system
     * 
     * @return the border
     */
    private Rect getDecorBorder() {
        Rect r = new Rect();
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);
        return fromDisplayToSceneCoordinates(r);
    }

    /**
     * Maps a X-coordinate from to the display to its corresponding FLIX scene
     * coordinate.
     * 
     * @param x
     *            the x to translate into scene (FLIX) coordinates.
     * @return the corresponding FlixEngine coordinates
     */
    private int fromDisplayToSceneX(final int x) {
        Scene s = mSceneView.getScene();
        // Subtracting the scene's world origin turns display pixels into center-based scene units,
        // rounded to the nearest pixel.
        return Math.round(x - s.getWorldX());
    }

    /**
     * Maps a Y-coordinates from to the display to its corresponding FLIX scene
     * coordinate.
     * 
     * @param y
     *            the y to translate into FlixEngine coordinates
     * @return the corresponding FlixEngine coordinates
     */
    private int fromDisplayToSceneY(final int y) {
        Scene s = mSceneView.getScene();
        return Math.round(y - s.getWorldY());
    }

    private Rect fromDisplayToSceneCoordinates(final Rect displayRect) {
        Scene s = mSceneView.getScene();
        final float x = s.getWorldX();
        final float y = s.getWorldY();
        return new Rect(Math.round(displayRect.left - x), Math.round(displayRect.top - y),
                Math.round(displayRect.right - x), Math.round(displayRect.bottom - y));
    }

    /**
     * A model GA listener to handle load errors and success.
     */
    private final Model.ModelListener mGaModelListener = new Model.ModelListener() {
        @Override
        public void onModelLoaded() {
            // Reports the loaded content tree; a failed load reports null content instead.
            PsnGaHelper.pushGaContent(getApplicationContext(), mModel.getRootCategory());
        }

        @Override
        public void onModelLoadFailed() {
            PsnGaHelper.pushGaContent(getApplicationContext(), null);
        }
    };

}
