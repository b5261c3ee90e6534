/*
 * A single Observable shared by every screen. A sender calls setChanged and then notifyObservers
 * with one of the message strings, and each registered observer receives that string.
 */
package com.veldavio.standard.util;

import java.util.Observable;

/**
 * Tells open screens about changes made on another one ("updateCollectState;<position>",
 * "removeNutrition;<videoId>", "finish", "play", "pause"). One instance, under the three names
 * callers use.
 */
public class CollectStateNotifier extends Observable {
    public static final CollectStateNotifier instance = new CollectStateNotifier();
    public static final CollectStateNotifier notifier = instance;
    public static final CollectStateNotifier observable = instance;

    /**
     * Widened from protected to public so callers outside the class can mark a change;
     * notifyObservers does nothing unless this flag is set.
     */
    @Override
    public synchronized void setChanged() {
        super.setChanged();
    }

    @Override
    public synchronized void clearChanged() {
        super.clearChanged();
    }
}
