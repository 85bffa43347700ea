package org.cocos2dx.event;

/**
 * An EventBus event: a "what" code and optional data, read by subscribers as e.what and e.data.
 */
public class BaseEvent {

    public final int what;
    public final Object data;

    public BaseEvent(int what) {
        this(what, null);
    }

    public BaseEvent(int what, Object data) {
        this.what = what;
        this.data = data;
    }
}
