package com.galrotec

import com.galrotec.mappers.getCode
import com.facebook.react.bridge.Promise
import io.reactivex.rxjava3.functions.Consumer

/**
 * This consumer is responsible for calling rejection callback in case of error
 */
class ChangeTestProfileDataErrorConsumer(private val promise: Promise) : Consumer<Throwable> {
  /**
   * Rejects with the mapped code and localized message only; the throwable is not attached.
   */
  override fun accept(throwable: Throwable) {
    promise.reject(
      throwable.getCode(),
      throwable.localizedMessage
    )
  }
}
