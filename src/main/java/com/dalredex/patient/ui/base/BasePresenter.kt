package com.dalredex.patient.ui.base

import android.content.Context
import io.reactivex.disposables.CompositeDisposable

open class BasePresenter<T : BasePresenter.BaseView> {

    /**
     * injectView must run before any access, or reading view throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var view: T

    val disposables = CompositeDisposable()

    /**
     * Inject the view in the presenter.
     *
     * @param view
     */
    fun injectView(view: T) {
        this.view = view
    }

    /**
     * Dispose the disposable so to prevent the memory leak.
     *
     */
    fun safeDispose() {
        disposables.clear()
        // Once disposed, the container disposes anything added later at once, so this presenter
        // cannot start new subscriptions.
        disposables.dispose()
    }

    /**
     * Interface defining the generic methods and variables. This interface exists to impose contract between Presenter and View.
     */
    interface BaseView {
        val context: Context

        fun showLoadingIndicator(isShow: Boolean)

        fun displayMessage(message: String)

        fun internetNotAvailable()

        fun internalServer()
    }
}
