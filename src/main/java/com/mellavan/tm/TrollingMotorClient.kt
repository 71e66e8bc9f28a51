package com.mellavan.tm

import com.mellavan.ble.core.model.BleConnectionState
import com.mellavan.ble.core.model.BleDeviceModel
import com.mellavan.ble.core.service.system.BleState
import com.mellavan.tm.model.MotorServiceResponse
import com.mellavan.tm.model.PeripheralNotification
import com.mellavan.tm.model.UpgradeProgress
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import java.util.UUID

/**
 * Every operation is keyed by the peripheral address string, and results and failures arrive
 * through the returned Rx types. startUpgrade is the only member that returns a Disposable rather
 * than a stream. Its progress is read separately through getUpgradeProgress.
 */
interface TrollingMotorClient {

    /**
     * The three timeouts are in seconds, and connectRetryCount is a number of attempts. The
     * module-service commands use their own fixed 3-second timeout rather than
     * commandTimeoutSeconds.
     */
    data class Config(
        val scanTimeoutSeconds: Int = 3,
        val connectTimeoutSeconds: Int = 5,
        val commandTimeoutSeconds: Int = 3,
        val connectRetryCount: Int = 3
    )

    companion object {
        /**
         * As a const, this value is inlined into callers at compile time, so changing it only
         * takes effect in code that is recompiled.
         */
        const val messageVersion = 0
    }

    object Services {
        /**
         * Only MotorService is listed here. ModuleService, whose characteristics the
         * module-service commands read, is not.
         */
        val advertisedServices: List<UUID> = listOf(
            GattProfile.MotorService.serviceUUID
        )
    }

    /**
     * Execute a scan for BLE Devices
     * @return Observable<List<BleDeviceModel> as the current list of devices
     */
    fun scanBleDevices(): Observable<List<BleDeviceModel>>

    /**
     * Checks the Bluetooth availability and permission requirements
     * @return Completable
     */
    fun checkBlePrerequisites(): Completable

    /**
     * Observe Bluetooth State Changes (Such as, bluetooth permission granted/denied by the user)
     * @return Observable<BleState>
     */
    fun observeBluetoothStateChanges(): Observable<BleState>

    /**
     * Attempts to establish a connection with BleCore managed [address]
     * @param address
     * @return Completable
     */
    fun connect(address: String): Completable

    /**
     * Observe connection state changes of BleCore managed [address]
     * @param address
     * @return Observable<BleConnectionState>
     */
    fun observeConnectionChanges(address: String): Observable<BleConnectionState>

    /**
     * Attempts to disconnect a connection with BleCore managed [address]
     * @param address
     * @return Completable
     */
    fun disconnect(address: String): Completable

    /**
     * Dispose all connected peripheral's state observable listeners
     */
    fun disableNotifications(address: String)

    /**
     * Get the list of connected peripherals
     * @return List of {@link BleDeviceModel}
     */
    fun getConnectedDevices(): List<BleDeviceModel>

    /**
     * Attempts to negotiate increased MTU with BleCore managed [address]
     * @param address
     * @param size Value in Bytes, for the size of MTU
     * @return Completable
     */
    fun requestMTU(address: String, size: Int): Completable

    /**
     * Attempts to get upgrade service valid proposed modes based on firmware file and current system state
     * @param address Address of Connected Peripheral
     * @return Observable<UpgradeResult>
     */
    fun getProposedStateForUpgradeService(address: String): Observable<MotorServiceResponse.UpgradeResult>

    /**
     * Start the daisy chain firmware upgrade
     * @param address Address of Connected Peripheral (on which the firmware upgrade process is triggered)
     * @param data Firmware data in bytes
     * @return Disposable in case this state needs to be disposed externally
     */
    fun startUpgrade(address: String, data: ByteArray): Disposable

    /**
     * Get the phase of active firmware upgrade
     * @return Observable<UpgradeProgress>
     */
    fun getUpgradeProgress(): Observable<UpgradeProgress>

    /**
     * Attempts to check for the support on connected peripheral [address]
     * @param address
     * @return Single<Boolean> isSupported
     */
    fun isDeviceSupported(address: String): Single<Boolean>

    /**
     * Observe the list of active peripheral's {@link PeripheralNotification} status
     * @param address
     * @return Observable<PeripheralNotification>
     */
    fun observePeripheralsInformation(address: String): Observable<PeripheralNotification>

    /**
     * Set the Bow Offset for the cable subsystem
     * @param address
     * @param value Bow offset
     * @return Completable
     */
    fun setBowOffset(address: String, value: Int): Completable

    /**
     * Setting the boat scale for the cable system
     * @param address
     * @param value Boat scale
     * @return Completable
     */
    fun setBoatScale(address: String, value: Int): Completable

    /**
     * Initiate the compass calibration
     * @param address
     * @param value Calibration value
     * @return Completable
     */
    fun setCompassCalibration(address: String, value: Int): Completable

    /**
     * Getting the serial number of connected device [address]
     * @param address
     * @return Single<String>
     */
    fun getSerialNumber(address: String): Single<String>

    /**
     * Getting the software revision of connected device [address]
     * @param address
     * @return Single<String>
     */
    fun getSoftwareRevision(address: String): Single<String>

    /**
     * Getting model number of connected device [address]
     * @param address
     * @return Single<String>
     */
    fun getModelNumber(address: String): Single<String>

    /**
     * Getting manufacturer name of connected device [address]
     * @param address
     * @return Single<String>
     */
    fun getManufacturerName(address: String): Single<String>

    /**
     * Change Test Profile Mode
     * @param address
     * @param profile
     * @return Completable
     */
    fun changeTestProfile(address: String, profile: Int): Completable

    /**
     * Set the current system state
     * @param address
     * @param value System state
     * @return Completable
     */
    fun setCurrentSystemState(address: String, value: Int): Completable

    /**
     * Requesting Individual Peripheral's information
     * @param address
     * @param peripheral
     * @param requestType
     * @return Completable
     */
    fun individualPeripheralRequest(address: String, peripheral: Int, requestType: Int): Completable

    /**
     * Set the current waypoint
     * @param address
     * @param value Waypoint number
     * @return Completable
     */
    fun setCurrentWaypoint(address: String, value: Int): Completable

    /**
     * Setting Latitude coordinate of GPS anchor reference location
     * @param address
     * @param value Latitude value in degrees decimal
     * @return Completable
     */
    fun setAnchorGPSLat(address: String, value: Double): Completable

    /**
     * Setting Longitude coordinate of GPS anchor reference location
     * @param address
     * @param value Longitude value in degrees decimal
     * @return Completable
     */
    fun setAnchorGPSLong(address: String, value: Double): Completable

    /**
     * Set auto power on status
     * @param address
     * @param on Auto power on status
     * @return Completable
     */
    fun setAutoPowerOn(address: String, on: Int): Completable

    /**
     * Set directional light status
     * @param address
     * @param value Lighting status
     * @return Completable
     */
    fun setDirectionalLight(address: String, value: Int): Completable

    /**
     * Set heading angle for autopilot
     * @param address
     * @param value angle in degrees decimal
     * @return Completable
     */
    fun setHeadingAngle(address: String, value: Double): Completable

    /**
     * Set steering angle for autopilot
     * @param address
     * @param value Angle in degrees decimal
     * @return Completable
     */
    fun setSteeringAngle(address: String, value: Double): Completable

    /**
     * Set Autopilot Mode
     * @param address
     * @param value Mode
     * @return Completable
     */
    fun setAutopilotMode(address: String, value: Int): Completable

    /**
     * Set audible tones
     * @param address
     * @param value Value as Enc
     * @return Completable
     */
    fun setAudibleTones(address: String, value: Int): Completable

    /**
     * Set battery nominal voltage
     * @param address
     * @param value Voltage
     * @return Completable
     */
    fun setBatteryNominalVoltage(address: String, value: Int): Completable

    /**
     * Set arrival mode
     * @param address
     * @param value Arrival mode
     * @return Completable
     */
    fun setArrivalMode(address: String, value: Int): Completable

    /**
     * Set lights brightness level
     * @param address
     * @param value Brightness level
     * @return Completable
     */
    fun setLightsBrightnessLevel(address: String, value: Int): Completable

    /**
     * Set Stow direction
     * @param address
     * @param value Stow Direction
     * @return Completable
     */
    fun setStowDirection(address: String, value: Int): Completable

    /**
     * Set Cruise
     * @param address
     * @param value Enc Value of state
     * @return Completable
     */
    fun setCruise(address: String, value: Int): Completable


    /**
     * Set Autoprop
     * @param address
     * @param value Enc Value of autoprop
     * @return Completable
     */
    fun setAutoProp(address: String, value: Int): Completable

    /**
     * Set Prop
     * @param address
     * @param value Enc Enum of requested Prop Mode
     * @return Completable
     */
    fun setProp(address: String, value: Int): Completable

    /**
     * Set Prop Mode
     * @param address
     * @param value Step Value mapping to Enc Enum
     * @return Completable
     */
    fun setPropMode(address: String, value: Int): Completable

    /**
     * Set Restore defaults
     * @param address
     * @param value Restore target
     * @return Completable
     */
    fun setRestoreDefaults(address: String, value: Int): Completable

    /**
     * Get Custom Data for communicating to user application
     * @param address
     * @return Observable<CustomData>
     */
    fun getCustomData(address: String): Observable<MotorServiceResponse.CustomData>

    /**
     * Set function for programmable button
     * @param address
     * @param peripheral peripheral owning the button
     * @param button button number
     * @param function button function mapping to Enc
     * @return Completable
     */
    fun setFunctionForProgrammableButton(address: String, peripheral: Int, button: Int, function: Int): Completable

    /**
     * Set foot pedal angle offset
     * @param address
     * @param value Angle offset
     * @return Completable
     */
    fun setFootPedalAngleOffset(address: String, value: Int): Completable

    /**
     * Get the connected peripherals
     * @param address
     * @return Observable<List<Peripheral>>
     */
    fun getConnectedPeripherals(address: String): Observable<List<MotorServiceResponse.Peripheral>>

    /**
     * Get state availability for current state observable
     * @param address
     * @return Observable<SystemState>
     */
    fun getSystemState(address: String): Observable<MotorServiceResponse.SystemState>

    /**
     * Get the settings
     * @param address
     * @return Observable<Settings>
     */
    fun getSettings(address: String): Observable<MotorServiceResponse.Settings>
}
