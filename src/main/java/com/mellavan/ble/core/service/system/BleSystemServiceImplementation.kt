/*
 * Validates BLE prerequisites and shares one broadcast receiver among all observers of Bluetooth
 * state. checkBlePrerequisites runs four checks in a fixed order inside a deferred Completable,
 * and it errors with the exception of the first check that fails. observeBluetoothStateChanges
 * counts live subscriptions so the injected receiver is registered once and deregistered when none
 * remain. The Bluetooth and location managers are fetched from the context only on first use.
 */
package com.mellavan.ble.core.service.system

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build

import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

import com.mellavan.ble.core.service.exceptions.BluetoothNotEnabledException
import com.mellavan.ble.core.service.exceptions.BluetoothNotSupportedException
import com.mellavan.ble.core.service.exceptions.LocationNotEnabledException
import com.mellavan.ble.core.service.exceptions.LocationPermissionException

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

class BleSystemServiceImplementation(
    private val context: Context,
    private val bleStateReceiver: BluetoothStateReceiver
) : BleSystemService {

    private val bluetoothManager: BluetoothManager by lazy {
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    }

    private val locationManager: LocationManager by lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /**
     * Number of subscriptions to observeBluetoothStateChanges that have started and not yet
     * finished; 0 means the receiver is not registered.
     */
    private var subscriptions = 0

    override fun checkBlePrerequisites(): Completable {
        // fromAction defers the checks until subscription, so each subscriber re-evaluates the
        // current system state, and any thrown exception becomes the Completable's error.
        return Completable.fromAction {
            // Runs first because it also confirms the adapter is non-null before isBleEnabled
            // dereferences it.
            if (isBleSupported().not()) {
                throw BluetoothNotSupportedException("Ble not supported")
            }
            // This is the only permission checked: from Android 10 on, scans deliver results only
            // with fine location.
            val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Manifest.permission.ACCESS_FINE_LOCATION
                else Manifest.permission.ACCESS_COARSE_LOCATION
            if (isPermissionGranted(permission).not()) {
                throw LocationPermissionException("$permission not granted")
            }
            if (isBleEnabled().not()) {
                throw BluetoothNotEnabledException("Bluetooth disabled")
            }
            if (isLocationEnabled().not()) {
                throw LocationNotEnabledException("Location services not enabled")
            }
        }
    }

    /**
     * The shared receiver is registered on the first subscription and deregistered when the last
     * one terminates or is disposed. The relay replays its latest value, so a new subscriber may
     * first get a state recorded during an earlier subscription.
     */
    override fun observeBluetoothStateChanges(): Observable<BleState> {
        // Example: subscriber A moves the count from 0 to 1 and registers, then B moves it to 2;
        // disposing A gives 1, and disposing B gives 0 and deregisters. The increment happens when
        // a subscriber subscribes, not when this method is called.
        return Completable.fromAction { if (subscriptions++ == 0) bleStateReceiver.register() }
            .andThen(bleStateReceiver.observeBluetoothStateChanges())
            .doFinally { if (--subscriptions == 0) bleStateReceiver.deregister() }
    }

    private fun isBleEnabled(): Boolean {
        return bluetoothManager.adapter.isEnabled
    }

    private fun isBleSupported(): Boolean {
        return bluetoothManager.adapter != null &&
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }

    private fun isPermissionGranted(permission: String): Boolean {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            context, permission
        )
    }

    private fun isLocationEnabled()= LocationManagerCompat.isLocationEnabled(locationManager)
}
