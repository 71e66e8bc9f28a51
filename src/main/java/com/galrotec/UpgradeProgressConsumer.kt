/*
 * Turns upgrade progress updates for one device into throttled percentage events for JavaScript,
 * and once an upgrade result arrives removes that device's entry from the module's upgrade
 * disposables holder.
 */
package com.galrotec

import com.mellavan.tm.model.MotorServiceResponse
import com.mellavan.tm.model.UpgradeProgress
import com.facebook.react.bridge.WritableNativeMap

import io.reactivex.rxjava3.functions.Consumer

import java.util.Locale
import kotlin.math.abs

internal class UpgradeProgressConsumer(
    private val percentThreshold: Int,
    private val module: GalroTecModule,
    private val deviceId: String
) :
    Consumer<UpgradeProgress> {
    // The last reported percentage
    private var sentPercentage = 0.0

    override fun accept(it: UpgradeProgress) {

        // For example, sent 30 of total 200 gives 15.0 percent.
        val percentCompleted: Double = (it.sent.toDouble() / it.total) * 100

        // Emit only when progress moved by at least the threshold, or nothing is pending anymore
        if (abs(percentCompleted - sentPercentage) >= percentThreshold || it.pending == 0) {
            val map = WritableNativeMap()
            // Formatted with a US locale so the decimal separator is always a dot, so 15.0 becomes
            // "15.00".
            val percentText = "%.2f".format(Locale.US, percentCompleted)
            map.putString("percent", percentText)
            module.deviceEmitter.emit("onUpgradeProgressChanged", map)
            // This starts at 0.0, so with a threshold of 5 the first event waits for 5 percent
            // unless pending is zero.
            sentPercentage = percentCompleted
        }

        val upgradeResult = it.upgradeResult?.result

        if (upgradeResult != null) {
            // Any non-null result ends tracking for this deviceId.
            module.startUpgradeDisposablesHolder.removeDisposable(deviceId)
        }
    }
}
