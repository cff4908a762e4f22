package com.lanrelor.mrdc.im.event;

import java.util.Observable;

/**
 * Observable singleton for IM group changes. init() is called at each login and starts the
 * session clean, dropping observers left from an earlier one.
 */
public class GroupEvent extends Observable {
    private static final GroupEvent instance = new GroupEvent();

    private GroupEvent() {
    }

    public static GroupEvent getInstance() {
        return instance;
    }

    public void init() {
        deleteObservers();
    }
}
