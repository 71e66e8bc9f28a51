package com.mellavan.ble.core.service.scan

import android.bluetooth.le.ScanResult

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

import java.util.UUID

/**
 * Contract for discovering BLE peripherals by service UUID. Each emitted list is the full set of
 * devices seen so far, not only the newest ones.
 */
interface BleScanningService {
    /**
     * Starts scanning for BLE devices matching the given [scanFilters].
     *
     * @param scanFilters A list of [UUID]s representing service UUIDs to filter the scan.
     * @return A [Observable] emitting a list of [ScanResult]s as they are discovered.
     */
    fun scanDevices(scanFilters: List<UUID>): Observable<List<ScanResult>>

    /**
     * Stops an ongoing BLE scan and cleans up associated resources.
     *
     * @return A [Completable] that completes when the scan has been stopped.
     */
    fun stopScanning(): Completable
}
