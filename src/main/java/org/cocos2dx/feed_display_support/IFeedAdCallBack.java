package org.cocos2dx.feed_display_support;

/**
 * Receives an ad's status reports as JSON strings ({"position", "status", ...}).
 */
public interface IFeedAdCallBack {
    void call(String adLoadStatus);
}
