package com.obraren.sceneadsdk.lockscreen.ui.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * The page SwipeTouchListener drives: the scrolled view, the two views a vertical swipe must
 * start on, and where finished swipes and scroll animations go.
 */
public interface IScrollView {

    View getScrollView();

    View getScrollLeftView();

    View getScrollRightView();

    boolean isScrollEnabled();

    /** Runs a scroll animation built by the listener. */
    void startScrollAnimation(Animation animation);

    /** 0: swipe up from the left view, 1: from the right view, 2: swipe right across the page. */
    void onSwipeCompleted(int swipeType);
}
