package com.mellavan.ble.core.service.scan

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings

import io.reactivex.rxjava3.core.Observable

/**
 * Abstract base class extending [ScanCallback] with RxJava support.
 *
 * Allows observing BLE scan results as a reactive [Observable].
 */
abstract class ObservableScanCallback : ScanCallback() {

    /**
     * Emits scan results over an [Observable].
     *
     * @return An [Observable] emitting lists of [ScanResult].
     */
    abstract fun observeScanResults(): Observable<List<ScanResult>>

    /**
     * Returns the current [ScanSettings] configured for this scan.
     */
    abstract fun getScanSettings(): ScanSettings

    /**
     * Clears all internal scan result buffers.
     */
    abstract fun clearResults()
}
