/*
 * Turns Bluetooth adapter and location provider broadcasts into BleState values held in a
 * replaying relay. register subscribes this receiver to both actions, onReceive maps each
 * broadcast into the relay, and observers read the relay directly, getting the latest value first.
 * The relay starts empty and only broadcasts fill it, so nothing is emitted before the first
 * broadcast arrives.
 */
package com.mellavan.ble.core.service.system

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager

import androidx.core.location.LocationManagerCompat

import com.jakewharton.rxrelay3.BehaviorRelay

import io.reactivex.rxjava3.core.Observable

class BluetoothStateReceiverImplementation(
    val context: Context,
) : BroadcastReceiver(), BluetoothStateReceiver {

    /**
     * Keeps only the latest state and never terminates, so subscribers end only by disposing.
     */
    private val bleStateSubject: BehaviorRelay<BleState> = BehaviorRelay.create()

    private val locationManager: LocationManager by lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    private val bluetoothManager: BluetoothManager by lazy {
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                // A missing extra defaults to ERROR, which, like any other unlisted value, is
                // reported as OFF.
                val state = when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_TURNING_ON -> BleState.TURNING_ON
                    BluetoothAdapter.STATE_ON -> BleState.ON
                    BluetoothAdapter.STATE_TURNING_OFF -> BleState.TURNING_OFF
                    BluetoothAdapter.STATE_OFF -> BleState.OFF
                    else -> BleState.OFF
                }
                bleStateSubject.accept(state)
            }
            // Location turned off emits LOCATION_NOT_ENABLED; turned back on, the adapter's state
            // follows it again.
            LocationManager.PROVIDERS_CHANGED_ACTION -> {
                if (isLocationEnabled().not()) {
                    bleStateSubject.accept(BleState.LOCATION_NOT_ENABLED)
                } else if (bleStateSubject.value == BleState.LOCATION_NOT_ENABLED) {
                    bleStateSubject.accept(if (bluetoothManager.adapter?.isEnabled == true) BleState.ON else BleState.OFF)
                }
            }
        }
    }

    override fun register() {
        IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        }.also { context.registerReceiver(this, it) }
    }

    /**
     * Android throws if this receiver is not currently registered, so this must follow a matching
     * register.
     */
    override fun deregister() {
        context.unregisterReceiver(this)
    }

    override fun observeBluetoothStateChanges(): Observable<BleState> {
        return bleStateSubject
    }

    private fun isLocationEnabled() = LocationManagerCompat.isLocationEnabled(locationManager)
}
