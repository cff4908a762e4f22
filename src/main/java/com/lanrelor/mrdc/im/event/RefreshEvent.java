/*
 * One eagerly built instance shared through getInstance; it has no init, so its observers are
 * never cleared here.
 */
package com.lanrelor.mrdc.im.event;

import java.util.Observable;

/**
 * Observable singleton for IM data refreshes.
 */
public class RefreshEvent extends Observable {
    private static final RefreshEvent instance = new RefreshEvent();

    private RefreshEvent() {
    }

    public static RefreshEvent getInstance() {
        return instance;
    }
}
