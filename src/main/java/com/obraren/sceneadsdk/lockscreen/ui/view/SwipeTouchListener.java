/*
 * Turns touches on a lock-screen view into a rightward horizontal swipe, an upward vertical swipe
 * or a tap bounce, using the IScrollView it is given. onTouch records where a touch went down and
 * whether it hit the left or right view. It picks a drag direction once movement passes the touch
 * slop, scrolls the view while dragging, and on release either settles back to zero or completes
 * the swipe. Settling runs through animateHorizontal and animateVertical, which share the offset
 * fields with onTouch and set the state to animating so touches are swallowed until they finish.
 */
package com.obraren.sceneadsdk.lockscreen.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.core.SceneAdSdk;
import com.obraren.sceneadsdk.lockscreen.utils.LockScreenAppUtils;

import unnamed.MainThreadRunner;

public class SwipeTouchListener {

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAG_HORIZONTAL = 1;
    private static final int STATE_DRAG_VERTICAL = 2;
    private static final int STATE_ANIMATING = 3;
    /**
     * The f makes this floating-point division; written as 1 / 3 it would be the integer 0 and
     * every drag would complete.
     */
    private static final float SWIPE_THRESHOLD_RATIO = 1f / 3;
    /**
     * Time for a full-width or full-height travel; shorter travels get a proportional share of it.
     */
    private static final int ANIMATION_DURATION_MS = 1000;
    /**
     * Wait after a completed vertical swipe before it is animated back down.
     */
    private static final long HIDE_DELAY_MS = 500;

    private final IScrollView scrollView;
    private final int touchSlop;
    private final int moveDistance;

    private int state = STATE_IDLE;
    private float startX;
    private float startY;
    /**
     * Positions where the drag state was entered, so offsets start at zero instead of jumping by
     * the touch slop.
     */
    private float dragOriginX;
    private float dragOriginY;
    /**
     * Written both by drags and by every animation frame, so a settle animation starts from
     * wherever the last drag or animation left off.
     */
    private float horizontalOffset;
    private float verticalOffset;
    /**
     * Set on each ACTION_DOWN; they gate vertical drags and pick the code passed to
     * onSwipeCompleted.
     */
    private boolean leftTouched = false;
    private boolean rightTouched = false;

    public SwipeTouchListener(IScrollView scrollView) {
        this.scrollView = scrollView;

        Context context = SceneAdSdk.getApplication();
        moveDistance = context.getResources().getDimensionPixelSize(R.dimen.lockersdk_lock_screen_function_button_click_move_distance);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouch(View view, MotionEvent event) {
        // While animating, every event including ACTION_DOWN is consumed and ignored, so the start
        // point and touched flags keep their previous values.
        if (state == STATE_ANIMATING) {
            return true;
        }

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                startY = y;
                leftTouched = LockScreenAppUtils.isPointInView(scrollView.getScrollLeftView(), startX, startY);
                rightTouched = LockScreenAppUtils.isPointInView(scrollView.getScrollRightView(), startX, startY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_IDLE) {
                    // Only a rightward move (x grows) or an upward move (y shrinks) starts a drag;
                    // horizontal is tested first, so a diagonal move past the slop on both axes
                    // becomes horizontal.
                    if (x - startX > touchSlop) {
                        state = STATE_DRAG_HORIZONTAL;
                        dragOriginX = x;
                    } else if (startY - y > touchSlop) {
                        state = STATE_DRAG_VERTICAL;
                        dragOriginY = y;
                    }
                } else if (state == STATE_DRAG_HORIZONTAL) {
                    // Checked on every move; dropping back to idle means the eventual release is
                    // handled like a tap.
                    if (!scrollView.isScrollEnabled()) {
                        state = STATE_IDLE;
                        break;
                    }
                    // Example: origin 100 and finger at 250 give offset 150 and scrollTo(-150, 0),
                    // shifting the content 150 px right; moving left of the origin pins the offset
                    // at 0.
                    horizontalOffset = x - dragOriginX;
                    if (horizontalOffset < 0) {
                        horizontalOffset = 0;
                    }
                    view.scrollTo((int) -horizontalOffset, 0);
                } else if (state == STATE_DRAG_VERTICAL) {
                    if (!scrollView.isScrollEnabled()) {
                        state = STATE_IDLE;
                        break;
                    }
                    // vertical drags only count when they started on the left or right view
                    if (!leftTouched && !rightTouched) {
                        state = STATE_IDLE;
                        break;
                    }
                    // Example: origin 800 and finger at 600 give offset 200 and scrollTo(0, 200),
                    // shifting the content up 200 px; moving below the origin pins it at 0.
                    verticalOffset = dragOriginY - y;
                    if (verticalOffset < 0) {
                        verticalOffset = 0;
                    }
                    view.scrollTo(0, (int) verticalOffset);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_IDLE) {
                    // a tap on the left or right view bounces the scroll view up and back
                    if (leftTouched || rightTouched) {
                        // Animates the IScrollView's own scroll view, not the touched view, up by
                        // moveDistance; resetOnEnd then brings it back to 0.
                        animateVertical(scrollView.getScrollView(), moveDistance, false, true);
                    }
                } else if (state == STATE_DRAG_HORIZONTAL) {
                    // Example: width 1080 and offset 400 give a ratio of about 0.37, at least one
                    // third, so the view animates to 1080 and reports completion; offset 300 gives
                    // about 0.28 and it springs back to 0.
                    int width = scrollView.getScrollView().getMeasuredWidth();
                    float ratio = horizontalOffset / width;
                    if (ratio < SWIPE_THRESHOLD_RATIO) {
                        // No animation runs when the offset already equals the target, so no
                        // completion is reported then.
                        if (horizontalOffset != 0) {
                            animateHorizontal(view, 0, false);
                        }
                    } else {
                        if (horizontalOffset != width) {
                            animateHorizontal(view, width, true);
                        }
                    }
                } else if (state == STATE_DRAG_VERTICAL) {
                    int height = scrollView.getScrollView().getMeasuredHeight();
                    float ratio = verticalOffset / height;
                    if (ratio < SWIPE_THRESHOLD_RATIO) {
                        if (verticalOffset != 0) {
                            animateVertical(view, 0, false, false);
                        }
                    } else {
                        if (verticalOffset != height) {
                            animateVertical(view, height, true, false);
                        }
                    }
                }

                // The state returns to idle here; an animation started above sets it to animating
                // only when it begins running.
                state = STATE_IDLE;
                break;
        }
        return true;
    }

    /**
     * Interpolates horizontalOffset from its current value to targetOffset and scrolls the view
     * each frame; with notifyOnEnd it reports completion with code 2.
     */
    private void animateHorizontal(final View view, final int targetOffset, final boolean notifyOnEnd) {
        if (view == null) {
            return;
        }
        final float startOffset = horizontalOffset;
        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Computes start + (target - start) * t, where t runs from 0 to 1 through the
                // LinearOutSlowInInterpolator.
                horizontalOffset = targetOffset - startOffset;
                horizontalOffset *= interpolatedTime;
                horizontalOffset += startOffset;
                view.scrollTo((int) -horizontalOffset, 0);
            }

        };
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                state = STATE_ANIMATING;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                state = STATE_IDLE;
                if (notifyOnEnd) {
                    scrollView.onSwipeCompleted(2);
                }
            }

        });
        // From 400 to 1080 on a 1080 px width gives 680 / 1080 * 1000, about 629 ms; startOffset
        // is a float, so the division is not truncated.
        animation.setDuration((long) (Math.abs(targetOffset - startOffset) / scrollView.getScrollView().getMeasuredWidth() * ANIMATION_DURATION_MS));
        animation.setInterpolator(new LinearOutSlowInInterpolator());
        scrollView.startScrollAnimation(animation);
    }

    /**
     * With notifyOnEnd it reports 0 if the left view was touched, else 1 if the right view was,
     * then animates back to 0 after HIDE_DELAY_MS; with resetOnEnd it animates back at once.
     */
    private void animateVertical(final View view, final int targetOffset, final boolean notifyOnEnd, final boolean resetOnEnd) {
        if (view == null) {
            return;
        }
        final float startOffset = verticalOffset;
        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                verticalOffset = targetOffset - startOffset;
                verticalOffset *= interpolatedTime;
                verticalOffset += startOffset;
                view.scrollTo(0, (int) verticalOffset);
            }

        };
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                state = STATE_ANIMATING;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                state = STATE_IDLE;

                if (notifyOnEnd) {
                    // Left is checked first, so a touch inside both views reports 0.
                    if (leftTouched) {
                        scrollView.onSwipeCompleted(0);
                    } else if (rightTouched) {
                        scrollView.onSwipeCompleted(1);
                    }
                    MainThreadRunner.runDelayed(new Runnable() {

                        @Override
                        public void run() {
                            animateVertical(view, 0, false, false);
                        }
                    }, HIDE_DELAY_MS);
                }
                if (resetOnEnd) {
                    animateVertical(view, 0, false, false);
                }
            }

        });
        // Same proportional timing, measured against the scroll view's height.
        animation.setDuration((long) (Math.abs(targetOffset - startOffset) / scrollView.getScrollView().getMeasuredHeight() * ANIMATION_DURATION_MS));
        animation.setInterpolator(new LinearOutSlowInInterpolator());
        scrollView.startScrollAnimation(animation);
    }

}
