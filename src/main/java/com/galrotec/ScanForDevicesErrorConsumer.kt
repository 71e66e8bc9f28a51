package com.galrotec

import com.galrotec.mappers.getCode
import com.facebook.react.bridge.Promise
import io.reactivex.rxjava3.functions.Consumer

/**
 * This consumer is responsible for calling rejection callback in case of error
 */
class ScanForDevicesErrorConsumer(
  private val promise: Promise
) : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {
    // Rejects with the mapped code and the throwable, without a separate message.
    promise.reject(
      throwable.getCode(),
      throwable
    )
  }
}
