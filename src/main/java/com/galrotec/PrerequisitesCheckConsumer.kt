/*
 * Turns an error into a boolean, resolving the promise rather than rejecting it.
 */
package com.galrotec

import com.facebook.react.bridge.Promise
import io.reactivex.rxjava3.functions.Consumer

class PrerequisitesCheckConsumer(
  private val exceptionList: List<Class<out Throwable>>,
  private val promise: Promise,
) :
  Consumer<Throwable> {
  override fun accept(t: Throwable) {
    // This matches exact classes only, so a subclass of a listed class resolves true.
    if (exceptionList.contains(t.javaClass)) {
      promise.resolve(false)
    } else {
      promise.resolve(true)
    }
  }
}
