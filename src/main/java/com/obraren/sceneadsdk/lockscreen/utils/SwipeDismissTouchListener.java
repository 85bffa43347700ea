/*
 * Turns horizontal drags on a view into swipes that move the view's content with scrollTo, tracked
 * by a small state machine. A vertical move past the slop makes the gesture ignored until release.
 * A horizontal move past the slop starts a swipe. On release, drags under a third of the width
 * spring back, and longer drags animate the content fully off-screen, ending in onDismissLeft or
 * onDismissRight. A release within the slop of the down point reports onClick. attach must come
 * before touches, and swipes start only after setEnabled(true).
 */
package com.obraren.sceneadsdk.lockscreen.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * 可侧滑删除的 View 的触摸事件处理，并通过回调通知点击、滑动开始与左右滑出
 */
public class SwipeDismissTouchListener implements View.OnTouchListener
{

    /**
     * States: IDLE waits for a gesture, SWIPING follows the finger, ANIMATING blocks input, and
     * IGNORED discards a vertical gesture until release.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_SWIPING = STATE_IDLE + 1;
    private static final int STATE_ANIMATING = STATE_SWIPING + 1;
    private static final int STATE_IGNORED = STATE_ANIMATING + 1;

    /**
     * Written by both onTouch and the animation listener in animateTo.
     */
    private int state = STATE_IDLE;
    /**
     * The drag must reach a third of the measured width to dismiss, for example 300 px on a 900 px
     * view.
     */
    private static final float RIGHT_DISMISS_RATIO = 1.0f / 3;
    private static final float LEFT_DISMISS_RATIO = 1.0f / 3;
    /**
     * Duration of a full-width travel, scaled down in proportion to the distance actually
     * animated.
     */
    private static final int ANIMATION_DURATION_MS = 1000;
    private View view;
    private Callback callback;

    private float downX;
    private float downY;

    private int touchSlop;

    /**
     * Starts false. While it is false the state never leaves IDLE, so no swipe begins, but taps
     * still reach onClick.
     */
    private boolean enabled;

    public SwipeDismissTouchListener(Context context)
    {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Replaces the view without registering this listener on it or changing the callback.
     */
    public void setView(View v)
    {
        this.view = v;
    }

    public void attach(View v, Callback callback)
    {
        view = v;
        view.setOnTouchListener(this);
        this.callback = callback;
    }

    /**
     * Requires a prior attach, since view is dereferenced. After this call, reset must not be
     * used, because it calls view.postDelayed directly.
     */
    public void detach()
    {
        view.setOnTouchListener(null);
        view = null;
        callback = null;
    }

    private float swipeStartX;
    private float translationX;

    /**
     * translationX is zeroed at once, but the scroll position is restored only after 500 ms. The
     * delayed runnable rechecks the field, so a detach in between is tolerated.
     */
    public void reset()
    {
        translationX = 0;

        //延迟将滚动位置复位
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.scrollTo(0, view.getScrollY());
                }
            }
        }, 500);
        state = STATE_IDLE;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // ignore it if it's animating
        if (state == STATE_ANIMATING)
        {
            return false;
        }

        // scrollTo moves only the content, not the view's frame, so these local coordinates stay
        // comparable to downX during a drag.
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                if (enabled)
                {
                    switch (state)
                    {
                        case STATE_IDLE:
                            // Horizontal movement is tested first, so a diagonal move past the
                            // slop on both axes becomes a swipe.
                            if (Math.abs(x - downX) > touchSlop)
                            {
                                state = STATE_SWIPING;
                                // The swipe is measured from where the slop was crossed, so the
                                // content does not jump by the slop distance.
                                swipeStartX = x;
                                return true;
                            }
                            else if (Math.abs(y - downY) > touchSlop)
                            {
                                state = STATE_IGNORED;
                                return false;
                            }
                            break;

                        case STATE_IGNORED:
                            return false;

                        case STATE_SWIPING:
                            translationX = x - swipeStartX;
                            // The scroll is negated: dragging 100 px right gives scrollTo(-100),
                            // which shows the content shifted right.
                            view.scrollTo((int) -translationX, 0);
                            return true;

                        default:
                            break;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                switch (state)
                {
                    case STATE_SWIPING:
                        // On a 900 px view, a 250 px drag right (ratio 0.28) springs back. A 320
                        // px drag right (0.36) animates to 900, and a 400 px drag left animates to
                        // -900.
                        if ((translationX >=0 && translationX / view.getMeasuredWidth() < RIGHT_DISMISS_RATIO) || (translationX < 0 && Math.abs(translationX / view.getMeasuredWidth()) < LEFT_DISMISS_RATIO))
                        {
                            // Offsets of one pixel or less snap back without an animation.
                            if (Math.abs(translationX) > 1)
                            {
                                animateTo(view, 0, false);
                            }
                            else
                            {
                                view.scrollTo(0, view.getScrollY());
                            }
                        }
                        else if (translationX != view.getMeasuredWidth())
                        {
                            if (translationX < 0)
                            {
                                animateTo(view, -view.getMeasuredWidth(), false);
                            }
                            else
                            {
                                animateTo(view, view.getMeasuredWidth(), true);
                            }
                        }
                        state = STATE_IDLE;
                        break;

                    case STATE_IDLE:
                        // Only horizontal distance is checked, so with swiping disabled a vertical
                        // drag that ends near downX also counts as a click.
                        if (Math.abs(x - downX) < touchSlop)
                        {
                            if (callback != null)
                            {
                                callback.onClick();
                            }
                        }
                        break;

                    case STATE_IGNORED:
                        state = STATE_IDLE;
                        return false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture: a swiped view springs back and the next DOWN starts
                // fresh.
                if (state == STATE_SWIPING)
                {
                    animateTo(view, 0, false);
                }
                state = STATE_IDLE;
                break;

            default:
                break;
        }

        // Returning true for ACTION_DOWN is what keeps the following MOVE and UP events coming to
        // this listener.
        return true;
    }

    /**
     * Interpolates translationX from its current value to targetX and scrolls the content on every
     * frame. Example: on a 900 px view, moving from 300 to 900 takes 1000 * 600 / 900, about 666
     * ms.
     */
    private void animateTo(final View view, final int targetX, final boolean toRight)
    {
        final float startX = translationX;
        Animation anim = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                translationX = startX + (targetX - startX) * interpolatedTime;

                view.scrollTo((int) -translationX, 0);
            }
        };
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                state = STATE_ANIMATING;

                // Only full-width targets, which are dismissals, report onSwipeStart; spring-backs
                // to 0 do not.
                if ((targetX == view.getMeasuredWidth() || targetX == -view.getMeasuredWidth())
                        && callback != null)
                {
                    callback.onSwipeStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Returning to IDLE here re-enables touch handling once the animation finishes.
                state = STATE_IDLE;

                // toRight is true only for the positive full-width target, so each completed
                // dismissal fires exactly one of the two callbacks.
                if (toRight)
                {
                    if (targetX == view.getMeasuredWidth() && callback != null)
                    {
                        callback.onDismissRight();
                        SwipeDismissTouchListener.this.view.clearAnimation();
                    }
                }
                else
                {
                    if (targetX == -view.getMeasuredWidth() && callback != null)
                    {
                        callback.onDismissLeft();
                    }
                }
            }
        });
        anim.setDuration((long) (ANIMATION_DURATION_MS
                * (Math.abs(targetX - startX) / view.getMeasuredWidth())));

        if (targetX < startX) {
            anim.setInterpolator(new LinearOutSlowInInterpolator());
        } else {
            anim.setInterpolator(new LinearOutSlowInInterpolator());
        }
        view.startAnimation(anim);
    }

    /**
     * onClick fires on a tap, onSwipeStart when a dismissal animation starts, and onDismissLeft or
     * onDismissRight when that animation ends.
     */
    public interface Callback
    {
        public void onScroll(int scrollX);

        public void onClick();

        public void onSwipeStart();

        public void onDismissLeft();

        public void onDismissRight();
    }
}
