/*
 * Wraps one string for EventBus; PushActivity posts "1" after the order-receiving switch changes.
 */
package com.ixvetor.dianguanjiaphone.activity;

/**
 * EventBus事件: "1" 接单设置改变
 */
public class MessageEvent {
    private String value;

    public MessageEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
