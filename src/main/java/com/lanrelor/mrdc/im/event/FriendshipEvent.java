package com.lanrelor.mrdc.im.event;

import java.util.Observable;

/**
 * Observable singleton for IM friendship (profile) changes. init() is called at each login and starts the
 * session clean, dropping observers left from an earlier one.
 */
public class FriendshipEvent extends Observable {
    private static final FriendshipEvent instance = new FriendshipEvent();

    private FriendshipEvent() {
    }

    public static FriendshipEvent getInstance() {
        return instance;
    }

    public void init() {
        deleteObservers();
    }
}
