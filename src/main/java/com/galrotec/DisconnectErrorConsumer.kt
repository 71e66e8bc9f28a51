package com.galrotec

import com.galrotec.mappers.getCode
import com.facebook.react.bridge.Promise
import io.reactivex.rxjava3.functions.Consumer

class DisconnectErrorConsumer(
  private val promise: Promise,
) : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    // Rejects with the mapped code, the localized message and the throwable.
    promise.reject(t.getCode(), t.localizedMessage, t)
  }
}
