/*
 * Starts an upgrade on one device: invoke decodes the Base64 file data into bytes and passes them
 * to sendUpgradeObservable. That method uses two per-device disposable holders on the module. It
 * first refuses a device that already has a start entry. It then subscribes to the client's
 * upgrade progress on the main thread through UpgradeProgressConsumer, calls startUpgrade with the
 * bytes, and stores both disposables under deviceId.
 */
package com.galrotec

import android.annotation.SuppressLint
import android.util.Base64
import com.galrotec.events.ErrorCodes
import com.galrotec.mappers.getCode
import com.facebook.react.bridge.Promise
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

internal class WriteUpgradeTask (
  private val fileData: String,
  private val module: GalroTecModule,
  private val deviceId: String,
  private val promise: Promise,
  private val percentThreshold: Int
 ): () -> Unit
{
  override fun invoke() {
    // Android's Base64.decode throws IllegalArgumentException on bad padding, so malformed input
    // leaves invoke before any holder is read or changed.
    val data = Base64.decode(fileData, Base64.DEFAULT)
    sendUpgradeObservable(data)
  }

  @SuppressLint("CheckResult")
  private fun sendUpgradeObservable(data: ByteArray) {
    // A held start disposable means an upgrade is already registered; the call is then rejected
    // with UPGRADE_IN_PROGRESS before anything is started.
    if (module.startUpgradeDisposablesHolder.hasDisposable(deviceId)) {
      promise.reject(ErrorCodes.UPGRADE_IN_PROGRESS, "Upgrade for $deviceId is already in progress")
      return
    }
    // A progress entry left from an earlier run is dropped first, so the new progress subscription
    // can be stored under the same deviceId.
    if(module.upgradeProgressDisposablesHolder.hasDisposable(deviceId)){
      module.upgradeProgressDisposablesHolder.removeDisposable(deviceId)
    }

    val progressObservable = module.mTrollingMotorClient
      .getUpgradeProgress()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(UpgradeProgressConsumer(percentThreshold, module, deviceId), {
        // An error in the progress stream rejects the promise, with the code taken from getCode on
        // the throwable.
        promise.reject(it.getCode(), it.localizedMessage, it)
      })

    val serviceResultObservable = module.mTrollingMotorClient.startUpgrade(deviceId, data)

    // The start entry stored here is what the check at the top finds on a later call for the same
    // device.
    module.startUpgradeDisposablesHolder.addDisposable(deviceId, serviceResultObservable)
    module.upgradeProgressDisposablesHolder.addDisposable(deviceId, progressObservable)
  }
}
