// Stand-in for RxBinding2's RxRecyclerView (rxbinding-recyclerview-v7 is typed on the old android.support
// RecyclerView): a working replacement for androidx RecyclerView. scrollEvents emits one event per real
// scroll, from a scroll listener added on subscribe and removed on dispose.
package com.jakewharton.rxbinding2.support.v7.widget;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;
import io.reactivex.disposables.Disposables;

public final class RxRecyclerView {
    private RxRecyclerView() {
    }

    public static Observable<RecyclerViewScrollEvent> scrollEvents(final RecyclerView view) {
        if (view == null) throw new NullPointerException("view == null");
        return new Observable<RecyclerViewScrollEvent>() {
            @Override
            protected void subscribeActual(Observer<? super RecyclerViewScrollEvent> observer) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // same rule as the library: listeners are touched on the main thread only
                    observer.onSubscribe(Disposables.empty());
                    observer.onError(new IllegalStateException("Expected to be called on the main thread"));
                    return;
                }
                Listener listener = new Listener(view, observer);
                observer.onSubscribe(listener);
                view.addOnScrollListener(listener.scrollListener);
            }
        };
    }

    static final class Listener extends MainThreadDisposable {
        private final RecyclerView view;
        final RecyclerView.OnScrollListener scrollListener;

        Listener(final RecyclerView view, final Observer<? super RecyclerViewScrollEvent> observer) {
            this.view = view;
            this.scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (!isDisposed()) {
                        observer.onNext(RecyclerViewScrollEvent.create(recyclerView, dx, dy));
                    }
                }
            };
        }

        @Override
        protected void onDispose() {
            view.removeOnScrollListener(scrollListener);
        }
    }
}
