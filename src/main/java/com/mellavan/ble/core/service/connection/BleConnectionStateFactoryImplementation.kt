/*
 * Turns the arguments of a connection-state callback into a single BleConnectionState. The
 * conditions are tested in a fixed order: connected with GATT_SUCCESS, then connecting, then
 * disconnection with a listed status, then disconnection with success. Anything left over becomes
 * an Error whose Throwable is chosen from the status.
 */
package com.mellavan.ble.core.service.connection

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGatt.GATT_FAILURE
import android.bluetooth.BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH
import android.bluetooth.BluetoothGatt.GATT_INVALID_OFFSET
import android.bluetooth.BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED
import android.bluetooth.BluetoothGatt.GATT_SUCCESS
import android.bluetooth.BluetoothProfile
import com.mellavan.ble.core.model.BleConnectionState
import com.mellavan.ble.core.model.BleConnectionState.Connected
import com.mellavan.ble.core.model.BleConnectionState.Connecting
import com.mellavan.ble.core.service.exceptions.GattAuthException
import com.mellavan.ble.core.service.exceptions.GattFailureException
import com.mellavan.ble.core.service.exceptions.GattInvalidAttributeLengthException
import com.mellavan.ble.core.service.exceptions.GattInvalidOffsetException
import com.mellavan.ble.core.service.exceptions.GattReadNotPermittedException
import com.mellavan.ble.core.service.exceptions.GattRequestNotSupportedException

/*
    Maps the parameters of onConnectionStateChange to a connection state.
    Disconnections with a status outside the list in [isDisconnected] and other than success
    are reported as errors; add such a status to that list to treat it as a plain disconnection.
 */


internal class BleConnectionStateFactoryImplementation : BleConnectionEventFactory {

    override fun create(
        bluetoothDevice: BluetoothDevice?,
        newState: Int,
        status: Int
    ): BleConnectionState {
        // A null device gives the text "null" here, because toString on a null receiver returns
        // "null". The device name below is handled the same way.
        val address = bluetoothDevice?.address.toString()
        // Order matters. Example: newState STATE_CONNECTED with status 133 fails isSuccess, is not
        // connecting and is not a disconnect state, so it falls to else. 133 matches none of the
        // named constants, so the result is an Error with GattFailureException.
        return when {
            isSuccess(newState, status) -> {
                Connected(
                    address = address,
                    deviceName = bluetoothDevice?.name.toString()
                )
            }

            // Only newState is tested, so a connecting state is reported as Connecting whatever
            // the status is.
            isConnecting(newState) -> {
                Connecting(address = address)
            }

            isDisconnected(newState, status) -> {
                // The listed statuses yield Disconnected with false, while the GATT_SUCCESS branch
                // below passes true. The two sets do not overlap, because GATT_SUCCESS is 0 and is
                // not in the list.
                BleConnectionState.Disconnected(address, false)
            }
            isProgrammaticallyDisconnected(newState, status) -> {
                BleConnectionState.Disconnected(address, true)
            }

            else -> {
                val error = computeError(newState, status, address)
                BleConnectionState.Error(address = address, error = error)
            }
        }
    }

    /**
     * This accepts STATE_DISCONNECTING as well as STATE_DISCONNECTED. A disconnect with an
     * unlisted status such as 62 fails here and fails the success check too, so it is reported as
     * an Error.
     */
    private fun isDisconnected(newState: Int, status: Int) =
        (newState == BluetoothProfile.STATE_DISCONNECTED || newState == BluetoothProfile.STATE_DISCONNECTING)
                && listOf(8, 19, 22, 133).contains(status)

    /**
     * newState is ignored and only status picks the exception. Insufficient authentication and
     * insufficient encryption share GattAuthException. GATT_FAILURE and every unmatched status
     * both give GattFailureException.
     */
    private fun computeError(newState: Int, status: Int, address: String): Throwable = when (status) {
        BluetoothGatt.GATT_READ_NOT_PERMITTED -> GattReadNotPermittedException(address)
        GATT_INVALID_ATTRIBUTE_LENGTH -> GattInvalidAttributeLengthException(address)
        BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION, BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION -> GattAuthException(
            address
        )
        GATT_FAILURE -> GattFailureException(address)
        GATT_INVALID_OFFSET -> GattInvalidOffsetException(address)
        GATT_REQUEST_NOT_SUPPORTED -> GattRequestNotSupportedException(address)

        else -> GattFailureException(address)
    }

    private fun isConnecting(newState: Int) =
        newState == BluetoothProfile.STATE_CONNECTING

    private fun isProgrammaticallyDisconnected(newState: Int, status: Int) =
        (newState == BluetoothProfile.STATE_DISCONNECTED || newState == BluetoothProfile.STATE_DISCONNECTING)
                && status == GATT_SUCCESS

    /**
     * STATE_CONNECTED counts as success only together with GATT_SUCCESS; any other status on a
     * connected state is reported as an Error.
     */
    private fun isSuccess(newState: Int, status: Int) =
        newState == BluetoothProfile.STATE_CONNECTED && status == GATT_SUCCESS
}
