/*
 * Exposes greenrobot's default EventBus as one static field, so every caller posts to and
 * registers on the same bus.
 */
package com.veldavio.standard.util;

/**
 * The app's event bus.
 */
public class EventBusHelper {
    public static final org.greenrobot.eventbus.EventBus EventBus = org.greenrobot.eventbus.EventBus.getDefault();
}
