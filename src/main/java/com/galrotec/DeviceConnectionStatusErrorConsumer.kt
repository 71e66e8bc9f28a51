/*
 * Rejects the promise with the code from getCode and the throwable itself, without passing a
 * separate message.
 */
package com.galrotec

import com.galrotec.mappers.getCode
import com.facebook.react.bridge.Promise
import io.reactivex.rxjava3.functions.Consumer

class DeviceConnectionStatusErrorConsumer(
  private val promise: Promise
) :
  Consumer<Throwable> {
  override fun accept(it: Throwable) {
    promise.reject(
      it.getCode(),
      it
    )
  }
}
