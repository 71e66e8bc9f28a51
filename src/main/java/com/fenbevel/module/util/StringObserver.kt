/*
 * Bridges an RxJava Single of a string to a React Native promise and registers the subscription in
 * a shared holder under the given address.
 */
package com.fenbevel.module.util

import com.galrotec.util.DisposablesHolder
import com.facebook.react.bridge.Promise

import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

class StringObserver(
    private val address: String,
    private val disposablesHolder: DisposablesHolder,
    private val promise: Promise,
) : SingleObserver<String> {
    /**
     * Registering under an address disposes any subscription already held for it.
     */
    override fun onSubscribe(d: Disposable) {
        disposablesHolder.addDisposable(address, d)
    }

    override fun onError(e: Throwable) {
        // The error message becomes the rejection code, and the full stack trace becomes its
        // message.
        promise.reject(e.message, e.stackTraceToString())
    }

    override fun onSuccess(t: String) {
        promise.resolve(t)
    }
}
