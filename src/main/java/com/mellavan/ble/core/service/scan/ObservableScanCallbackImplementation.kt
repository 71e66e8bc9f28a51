package com.mellavan.ble.core.service.scan

import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Concrete implementation of [ObservableScanCallback] that emits BLE scan results via RxJava.
 *
 * Scan results are accumulated by device address to prevent duplicates
 * in an internal map. Results are emitted as a reactive stream.
 */
class ObservableScanCallbackImplementation : ObservableScanCallback() {

    /**
     * Reactive subject used to emit updated lists of scan results to subscribers.
     */
    private var scanResultsSubject = PublishSubject.create<List<ScanResult>>()

    /**
     * Map of discovered scan results keyed by device MAC address to ensure uniqueness.
     */
    private val scanResultsMap = mutableMapOf<String, ScanResult>()

    /**
     * Called when a batch of scan results is available.
     *
     * @param results The list of scan results. May be null or empty.
     */
    override fun onBatchScanResults(results: List<ScanResult>?) {
        // Null batches are ignored. A batch triggers one combined emission, not one per result.
        results?.let { addResults(it) }
    }

    /**
     * Called when a single scan result is found.
     *
     * @param callbackType The BLE callback type (e.g., ALL_MATCHES).
     * @param result The discovered [ScanResult].
     */
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        // Every single result republishes the whole list, so a device that keeps advertising
        // causes an emission each time.
        addResults(listOf(result))
    }

    /**
     * Called when the BLE scan fails.
     *
     * Emits an error to the stream.
     *
     * @param errorCode One of the defined error codes in [ScanCallback].
     */
    override fun onScanFailed(errorCode: Int) {
        // onError terminates the PublishSubject, so a fresh one takes its place for later scans.
        scanResultsSubject.onError(RuntimeException("Scanning failed with error code: $errorCode"))
        scanResultsSubject = PublishSubject.create()
    }

    /**
     * Exposes an [Observable] that emits the current list of [ScanResult]s.
     *
     * @return A hot observable stream of unique scan results.
     */
    override fun observeScanResults(): Observable<List<ScanResult>> = scanResultsSubject

    /**
     * Configuration for BLE scanning behavior.
     *
     * Sets the scan mode to Balanced.
     *
     * @return The [ScanSettings] used for scanning.
     */
    override fun getScanSettings(): ScanSettings = ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_BALANCED) // Balanced mode
        .build()

    /**
     * Clears the internal cache of discovered devices.
     */
    override fun clearResults() {
        // Nothing is emitted here, so subscribers keep the last list until the next result
        // arrives.
        scanResultsMap.clear()
    }

    /**
     * Adds new results to the internal map and publishes the updated list.
     *
     * @param results List of [ScanResult]s to add or update.
     */
    private fun addResults(results: List<ScanResult>) {
        results.forEach { result ->
            val deviceAddress = result.device.address
            // A newer result for the same address replaces the older one. For example, two results
            // from device A and one from B give a list of two.
            scanResultsMap[deviceAddress] = result
        }
        // toList copies the values, so an emitted list is not affected by later changes to the
        // map.
        scanResultsSubject.onNext(scanResultsMap.values.toList())
    }
}
