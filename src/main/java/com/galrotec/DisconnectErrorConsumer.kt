package com.galrotec

import com.facebook.react.bridge.Promise
import io.reactivex.rxjava3.functions.Consumer

class DisconnectErrorConsumer(
  private val promise: Promise,
) : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    // The throwable's nullable message is used as the rejection code.
    promise.reject(t.message, t.localizedMessage)
  }
}
