package com.dalredex.patient.shareddata.eventbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * A process-wide bus of events (download ProgressEvents). Subscribers get only the events posted
 * after they subscribe.
 */
class SimpleEventBus {
    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    /**
     * The events of the given type only.
     */
    fun <T : Any> filteredObservable(eventClass: Class<T>): Observable<T> = bus.ofType(eventClass)
}
