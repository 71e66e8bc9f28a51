/*
 * Rejects the bound React Native promise with the failure, passing the throwable's message and the
 * throwable itself.
 */
package com.galrotec

import com.facebook.react.bridge.Promise

import io.reactivex.rxjava3.functions.Consumer

internal class SetDirectionalLightErrorConsumer(private val promise: Promise) :
    Consumer<Throwable> {
    override fun accept(it: Throwable) {
        promise.reject(it.message, it)
    }

}
