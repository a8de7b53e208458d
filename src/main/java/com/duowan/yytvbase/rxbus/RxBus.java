/*
 * One process-wide PublishSubject carries every event, and toObservable filters it by type. A
 * subscriber receives only events posted after it subscribed; nothing is replayed.
 */
package com.duowan.yytvbase.rxbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus: what is posted reaches every current subscriber of its type.
 */
public class RxBus {
    private static final RxBus sDefault = new RxBus();
    /**
     * toSerialized lets post be called from several threads at once.
     */
    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    public static RxBus getDefault() {
        return sDefault;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}
