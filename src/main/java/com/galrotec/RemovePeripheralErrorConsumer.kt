package com.galrotec

import com.galrotec.mappers.getCode
import com.facebook.react.bridge.Promise
import io.reactivex.rxjava3.functions.Consumer

/**
 * This consumer is responsible for calling rejection callback in case of error
 */
class RemovePeripheralErrorConsumer(
  private val promise: Promise
) : Consumer<Throwable> {
  override fun accept(error: Throwable) {
    // Attaches the error as well as the mapped code and localized message.
    promise.reject(
      error.getCode(),
      error.localizedMessage,
      error
    )
  }
}
