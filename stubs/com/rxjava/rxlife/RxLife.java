// Stand-in for RxLife: delivers on the main thread and disposes when the owner is destroyed.
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.disposables.Disposable;

public class RxLife {

    public static <T> ObservableConverter<T, Observable<T>> toMain(LifecycleOwner owner) {
        return upstream -> Observable.defer(() -> {
            Disposable[] subscription = new Disposable[1];
            LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    subscription[0].dispose();
                }
            };
            // Gives a plain Observable, where RxLife gives an ObservableLife, which is not an
            // Observable.
            return upstream.observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> owner.getLifecycle().removeObserver(observer))
                    .doOnSubscribe(d -> {
                        subscription[0] = d;
                        owner.getLifecycle().addObserver(observer);
                    });
        });
    }
}
