package com.mellavan.ble.core.service.scan

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid

import com.mellavan.ble.logger.BleLogger

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Implementation of [BleScanningService] using Android's [BluetoothLeScanner].
 *
 * This class manages starting and stopping BLE scans, filtering by service UUIDs,
 * and streaming scan results via [ObservableScanCallback].
 *
 * It does not start a new scan while one is active and clears results when scanning stops.
 *
 * @property context The Android [Context], used to obtain [BluetoothManager].
 * @property scanCallback The [ObservableScanCallback] to forward scan events.
 * @property logger Logger for tracking scan activity.
 */
class BleScanningServiceImplementation(
    private val context: Context,
    private val scanCallback: ObservableScanCallback,
    private val logger: BleLogger
) : BleScanningService {

    /**
     * Stops a second startScan. It is set when the start action is subscribed and reset only by
     * stopScanning.
     */
    private var isScanning = false

    /** Result streams subscribed and not yet finished; the last one to finish stops the scan. */
    private var scanStreams = 0

    /** Lazily obtained reference to the BLE scanner from the Bluetooth adapter. */
    private val bleScanner: BluetoothLeScanner by lazy {
        // Resolved on first use, so it does not matter that bluetoothAdapter is declared below.
        bluetoothAdapter.bluetoothLeScanner
    }

    /** Lazily obtained reference to the device's Bluetooth adapter. */
    private val bluetoothAdapter: BluetoothAdapter by lazy {
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    }

    /** Scan settings provided by the callback. */
    private val scanSettings: ScanSettings by lazy {
        // Built once and then reused for every scan. Later changes to the callback's settings are
        // not picked up.
        scanCallback.getScanSettings()
    }

    /**
     * Starts a BLE scan filtered by the provided service UUIDs.
     *
     * If a scan is already in progress, no new scan is started.
     * Automatically stops scanning after 3 seconds using an internal timer.
     *
     * @param scanFilters List of service UUIDs to filter the scan.
     * @return An [Observable] emitting batches of discovered [ScanResult]s.
     */
    override fun scanDevices(scanFilters: List<UUID>): Observable<List<ScanResult>> {
        // The scan starts before the result subscription. The 3-second timer begins at
        // subscription, so each stream lasts at most 3 seconds.
        return startScanning(scanFilters)
            .doOnSubscribe { logger.d(TAG, "Start scanning"); scanStreams++ }
            .andThen(scanCallback.observeScanResults())
            .takeUntil(Observable.timer(3, TimeUnit.SECONDS, Schedulers.computation())) // Auto-stop scan after timeout
            .doFinally {
                logger.d(TAG, "Scanning timed out")
                // Runs on completion, error or dispose. Errors from stopping are swallowed so
                // cleanup cannot fail, and isScanning is reset for the next call. A scan that
                // another stream still reads is left running.
                if (--scanStreams == 0) stopScanning().onErrorComplete().subscribe()
            }
    }

    /**
     * The flag is read when scanDevices builds the chain, not when it is subscribed.
     */
    private fun startScanning(scanFilters: List<UUID>?) = if (isScanning) {
        // Results then come from the scan that is already running.
        Completable.complete() // Don't start scanning if already active
    } else {
        Completable.fromAction {
            // A null list gives null filters, which makes the scan unfiltered.
            val filters = scanFilters?.map {
                ScanFilter.Builder().setServiceUuid(ParcelUuid(it)).build()
            }
            bleScanner.startScan(filters, scanSettings, scanCallback)
        }.doOnSubscribe { isScanning = true }
    }

    /**
     * Stops an ongoing BLE scan and clears the result buffer.
     *
     * @return A [Completable] that completes when scanning is stopped and resources are released.
     */
    override fun stopScanning() = Completable.fromAction {
        // Clearing the map means the first emission of the next scan holds only devices found by
        // that scan.
        bleScanner.stopScan(scanCallback)
        scanCallback.clearResults()
        isScanning = false
        logger.d(TAG, "Scanning stopped")
    }

    companion object {
        val TAG: String = BleScanningServiceImplementation::class.simpleName!!
    }
}
