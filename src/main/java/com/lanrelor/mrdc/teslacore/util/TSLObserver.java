package com.lanrelor.mrdc.teslacore.util;

import com.taobao.weex.utils.WXLogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer for the app's rx chains: subclasses handle onNext; errors are logged here (subclasses
 * that override onError call super first), and subscribe and complete do nothing.
 */
public abstract class TSLObserver<T> implements Observer<T> {
    private static final String TAG = "TSLObserver";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public abstract void onNext(T t);

    @Override
    public void onError(Throwable e) {
        WXLogUtils.e(TAG, String.valueOf(e));
    }

    @Override
    public void onComplete() {
    }
}
