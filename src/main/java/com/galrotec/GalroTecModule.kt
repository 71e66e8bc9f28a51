/*
 * Exposes a trolling-motor Bluetooth LE client to React Native as promise-based methods and device
 * events. setup must run first: it builds the client once from timeout settings and starts
 * forwarding Bluetooth state. Until then, every method wrapped in checkModuleState rejects its
 * promise with the setup error code. Long-lived subscriptions are kept in per-feature
 * DisposablesHolder instances keyed by device id, so the stop methods and the reset run after a
 * successful disconnect can drop them one device at a time. Results reach JavaScript either
 * through the promise or as named events sent through deviceEmitter.
 */
package com.galrotec

import com.mellavan.ble.core.model.BleConnectionState
import com.mellavan.ble.core.service.exceptions.BluetoothNotEnabledException
import com.mellavan.ble.core.service.exceptions.BluetoothNotSupportedException
import com.mellavan.ble.core.service.exceptions.LocationNotEnabledException
import com.mellavan.ble.core.service.exceptions.LocationPermissionException
import com.mellavan.di.TrollingMotorComponentProvider
import com.mellavan.tm.TrollingMotorClient
import com.mellavan.tm.model.PeripheralRequestType
import com.galrotec.events.ErrorCodes
import com.galrotec.mappers.getCode
import com.galrotec.mappers.toInt
import com.galrotec.mappers.toReadableArray
import com.galrotec.mappers.toReadableMap
import com.galrotec.util.DisposablesHolder
import com.galrotec.util.getIntFromInput
import com.fenbevel.module.util.StringObserver
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.modules.core.DeviceEventManagerModule
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Bridge module that holds one client and the subscription state for every device it talks to. Its
 * methods are invoked from JavaScript through the ReactMethod annotation.
 */
class GalroTecModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Holds only one scan at a time, unlike the per-device holders. It is never set back to null,
     * so stopScanning may dispose an already finished scan, which RxJava treats as a no-op.
     */
    private var scanDisposable: Disposable? = null
    /**
     * The disconnect holder is the only per-device holder that reset leaves untouched, so a
     * finished disconnect subscription stays here until the next disconnect for the same id
     * replaces it.
     */
    private val disconnectDisposablesHolder = DisposablesHolder()
    /**
     * Filled by connect and emptied by reset after a disconnect succeeds.
     */
    private val connectDisposablesHolder = DisposablesHolder()

    // listeners
    private val connectionStateDisposablesHolder = DisposablesHolder()
    /**
     * The four device-info holders are never added to in this class. Each one is handed to a
     * StringObserver together with the device id and the promise.
     */
    private val manufacturerNameDisposablesHolder = DisposablesHolder()
    private val softwareRevisionDisposablesHolder = DisposablesHolder()
    private val modelNumberDisposablesHolder = DisposablesHolder()
    private val serialNumberDisposablesHolder = DisposablesHolder()
    /**
     * Keyed by device id, so custom-data streams for different devices can run side by side and
     * are stopped one at a time.
     */
    private val customDataDisposablesHolder = DisposablesHolder()
    /**
     * Filled by getConnectedPeripherals, while startObservingPeripheralsInformation fills the next
     * holder. stopObservingPeripheralsInformation clears both for the device.
     */
    private val peripheralsDisposablesHolder = DisposablesHolder()
    private val singlePeripheralDisposablesHolder = DisposablesHolder()
    /**
     * Keeps the latest removePeripheral request for each device until reset runs or a newer
     * request is stored for that id.
     */
    private val removePeripheralDisposablesHolder = DisposablesHolder()
    private val settingsDisposablesHolder = DisposablesHolder()
    private val systemStateDisposablesHolder = DisposablesHolder()

    // upgrade
    private val upgradeStateDisposablesHolder = DisposablesHolder()
    /**
     * Internal rather than private, and nothing in this class adds to these two holders. reset
     * still clears them per device after a disconnect.
     */
    internal val startUpgradeDisposablesHolder = DisposablesHolder()
    internal val upgradeProgressDisposablesHolder = DisposablesHolder()
    /**
     * The only values changeTestProfileData forwards to the client. For example, 4 is rejected
     * before any BLE call is made.
     */
    private val testProfiles = listOf(1, 2, 3)

    /**
     * Whether this property is initialized decides if setup has run. checkModuleState tests
     * exactly this.
     */
    internal lateinit var mTrollingMotorClient: TrollingMotorClient

    /**
     * JavaScript looks the module up by this name.
     */
    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun setup(input: ReadableMap, promise: Promise) {
        // Each setting falls back to its default when the input does not yield an integer. An
        // empty map gives a 30 s scan timeout, a 5 s connect timeout, a 3 s command timeout and 3
        // connect retries.
        val scanTimeout = input.getIntFromInput("scanTimeoutSeconds") ?: 30
        val connectTimeout = input.getIntFromInput("connectTimeoutSeconds") ?: 5
        val commandTimeout = input.getIntFromInput("commandTimeoutSeconds") ?: 3
        val connectRetryCount = input.getIntFromInput("connectRetryCount") ?: 3
        // Only the first setup builds the client. Later calls ignore any new timeouts and still
        // resolve true.
        if (!this::mTrollingMotorClient.isInitialized) {
            mTrollingMotorClient = TrollingMotorComponentProvider.get(
                reactApplicationContext,
                TrollingMotorClient.Config(
                    scanTimeout, connectTimeout, commandTimeout, connectRetryCount
                )
            ).getTrollingMotorClient()
            // Runs inside the same guard, so only one Bluetooth-state subscription is ever
            // started.
            startObservingBluetoothState()
        }
        // Resolves true on every call, whether or not this call created the client.
        promise.resolve(true)
    }

    @ReactMethod
    fun isBluetoothOn(promise: Promise) = checkModuleState(promise) {
        // The exception classes listed here are the ones this query checks for. They are handed to
        // PrerequisitesCheckConsumer with the promise.
        checkPrerequisitesAgainst(
            promise,
            listOf(BluetoothNotSupportedException::class.java, BluetoothNotEnabledException::class.java)
        )
    }

    /**
     * Always resolves true without asking the client, and it works even before setup.
     */
    @ReactMethod
    fun isBluetoothAuthorized(promise: Promise) {
        promise.resolve(true)
    }

    /**
     * Succeeds unless the prerequisite check fails with the location-disabled exception class.
     */
    @ReactMethod
    fun isLocationOn(promise: Promise) = checkModuleState(promise) {
        checkPrerequisitesAgainst(promise, listOf(LocationNotEnabledException::class.java))
    }

    /**
     * Same flow as isLocationOn, but the check targets the location-permission exception class.
     */
    @ReactMethod
    fun isLocationAuthorized(promise: Promise) = checkModuleState(promise) {
        checkPrerequisitesAgainst(promise, listOf(LocationPermissionException::class.java))
    }

    /**
     * Runs synchronously. The device list goes out as an event rather than in the promise, which
     * resolves only with true.
     */
    @ReactMethod
    fun retrieveConnectedPeripherals(promise: Promise) = checkModuleState(promise) {
        try {
            val devices = mTrollingMotorClient.getConnectedDevices()
            deviceEmitter.emit(DEVICE_RETRIEVAL_EVENT, devices.toReadableArray())
            promise.resolve(true)
        } catch (t: Throwable) {
            // Any throwable, including one thrown while mapping or emitting, rejects the promise
            // with the code getCode derives from it.
            promise.reject(t.getCode(), t)
        }
    }

    /**
     * A no-op that keeps the JavaScript interface symmetric. It resolves true even before setup.
     */
    @ReactMethod
    fun stopRetrieveConnectedPeripherals(promise: Promise) {
        promise.resolve(true)
    }

    /**
     * Scan results are never delivered through the promise directly. The module itself is passed
     * to ScanForDevicesConsumer, which also receives the promise.
     */
    @ReactMethod
    fun scanForDevices(promise: Promise) = checkModuleState(promise) {
        // A scan still running is disposed first, so stopScanning always reaches the current one.
        scanDisposable?.dispose()
        // The 3 s timeout sits before the filter, so it measures gaps between raw scan results,
        // not filtered ones. If nothing arrives for 3 s, a TimeoutException goes to
        // ScanForDevicesErrorConsumer.
        scanDisposable = mTrollingMotorClient.scanBleDevices()
            .timeout(3, TimeUnit.SECONDS)
            .filter(ScanForDevicesNonEmptyPredicate)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ScanForDevicesConsumer(promise, this), ScanForDevicesErrorConsumer(promise))
    }

    /**
     * Not wrapped in checkModuleState, so it resolves true even before setup, when there is
     * nothing to dispose.
     */
    @ReactMethod
    fun stopScanning(promise: Promise) {
        scanDisposable?.dispose()
        promise.resolve(true)
    }

    @ReactMethod
    fun connect(deviceId: String, promise: Promise) = checkModuleState(promise) {
        // The client's connect stream is observed on the main thread. The success lambda runs
        // there before the connection-state subscription starts.
        val disposable = mTrollingMotorClient.connect(deviceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    promise.resolve(true)
                    // Starts the state subscription only after the promise resolves, and only if
                    // the device does not already have one.
                    subscribeToDeviceConnectionState(deviceId)
                },
                ConnectErrorConsumer(promise)
            )
        // Stored per device so reset can drop the connect subscription once the device is
        // disconnected.
        connectDisposablesHolder.addDisposable(deviceId, disposable)
    }

    @ReactMethod
    fun disconnect(deviceId: String, promise: Promise) = checkModuleState(promise) {
        // One disconnect subscription is held per device. Starting a new disconnect disposes the
        // previous one for the same device only.
        val disposable = mTrollingMotorClient.disconnect(deviceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    promise.resolve(true)
                    // Drops every per-device subscription for this id, apart from the disconnect
                    // one just stored, once the disconnect succeeds.
                    reset(deviceId)
                },
                DisconnectErrorConsumer(promise)
            )
        disconnectDisposablesHolder.addDisposable(deviceId, disposable)
    }

    /*
     * Device info
     */

    @ReactMethod
    fun getManufacturerName(deviceId: String, promise: Promise) = checkModuleState(promise) {
        // The subscription result is not kept here. The holder passed to StringObserver is the
        // only link to it.
        mTrollingMotorClient.getManufacturerName(deviceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StringObserver(deviceId, manufacturerNameDisposablesHolder, promise))
    }

    @ReactMethod
    fun getSoftwareRevision(deviceId: String, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.getSoftwareRevision(deviceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StringObserver(deviceId, softwareRevisionDisposablesHolder, promise))
    }

    @ReactMethod
    fun getModelNumber(deviceId: String, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.getModelNumber(deviceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StringObserver(deviceId, modelNumberDisposablesHolder, promise))
    }

    @ReactMethod
    fun getSerialNumber(deviceId: String, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.getSerialNumber(deviceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StringObserver(deviceId, serialNumberDisposablesHolder, promise))
    }

    /*
     * Custom Data
     */

    @ReactMethod
    fun startObservingCustomDataMessages(deviceId: String, promise: Promise) = checkModuleState(promise) {
        // The module is handed to CustomDataMessagesConsumer, while errors go only to the
        // promise-based error consumer.
        val disposable = mTrollingMotorClient.getCustomData(deviceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CustomDataMessagesConsumer(this, promise), CustomDataMessagesErrorConsumer(promise))
        customDataDisposablesHolder.addDisposable(deviceId, disposable)
    }

    @ReactMethod
    fun stopObservingCustomDataMessages(deviceId: String, promise: Promise) = checkModuleState(promise) {
        // Resolves true even when no custom-data stream exists for this device.
        customDataDisposablesHolder.removeDisposable(deviceId)
        promise.resolve(true)
    }

    /*
     * Peripherals
     */

    @ReactMethod
    fun getConnectedPeripherals(deviceId: String, promise: Promise) = checkModuleState(promise) {
        // Stored in peripheralsDisposablesHolder, which has no stop method of its own. It is
        // cleared by stopObservingPeripheralsInformation or by reset.
        val disposable = mTrollingMotorClient.getConnectedPeripherals(deviceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ConnectedPeripheralsConsumer(this, promise), ConnectedPeripheralsErrorConsumer(promise))
        peripheralsDisposablesHolder.addDisposable(deviceId, disposable)
    }

    @ReactMethod
    fun startObservingPeripheralsInformation(deviceId: String, promise: Promise) = checkModuleState(promise) {
        // The information stream goes into the separate singlePeripheral holder, so it can coexist
        // with a getConnectedPeripherals request for the same device.
        val disposable = mTrollingMotorClient.observePeripheralsInformation(deviceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PeripheralsInformationConsumer(this, promise), PeripheralsInformationErrorConsumer(promise))
        singlePeripheralDisposablesHolder.addDisposable(deviceId, disposable)
    }

    @ReactMethod
    fun stopObservingPeripheralsInformation(deviceId: String, promise: Promise) = checkModuleState(promise) {
        // Clears both peripheral holders, so it also cancels a pending getConnectedPeripherals
        // request.
        peripheralsDisposablesHolder.removeDisposable(deviceId)
        singlePeripheralDisposablesHolder.removeDisposable(deviceId)
        promise.resolve(true)
    }

    /*
     * Settings
     */

    @ReactMethod
    fun startObservingSettings(deviceId: String, promise: Promise) = checkModuleState(promise) {
        // Same pattern as custom data: one settings stream per device, cancelled by
        // stopObservingSettings or reset.
        val disposable = mTrollingMotorClient.getSettings(deviceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SettingsConsumer(this, promise), SettingsErrorConsumer(promise))
        settingsDisposablesHolder.addDisposable(deviceId, disposable)
    }

    @ReactMethod
    fun stopObservingSettings(deviceId: String, promise: Promise) = checkModuleState(promise) {
        // Resolves true whether or not a settings stream was active.
        settingsDisposablesHolder.removeDisposable(deviceId)
        promise.resolve(true)
    }

    @ReactMethod
    fun setAutoPowerMode(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        // The setters from here on skip observeOn and discard the returned disposable. Their
        // promise settles on whatever thread the client completes on, and neither the stop methods
        // nor reset can cancel them.
        mTrollingMotorClient.setAutoPowerOn(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetAutoPowerModeErrorConsumer(promise)
            )
    }

    @ReactMethod
    fun setArrivalMode(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setArrivalMode(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetArrivalModeErrorConsumer(promise)
            )
    }

    @ReactMethod
    fun setAudibleTones(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setAudibleTones(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetAudibleTonesErrorConsumer(promise)
            )
    }

    @ReactMethod
    fun setAutoProp(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setAutoProp(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetAutoPropErrorConsumer(promise),
            )
    }

    @ReactMethod
    fun setCompassCalibration(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setCompassCalibration(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetCompassCalibrationErrorConsumer(promise),
            )
    }

    @ReactMethod
    fun setStowDirection(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setStowDirection(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetStowDirectionErrorConsumer(promise)
            )
    }

    @ReactMethod
    fun setBatteryNominalVoltage(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setBatteryNominalVoltage(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetBatteryNominalVoltageErrorConsumer(promise)
            )
    }

    @ReactMethod
    fun setBowOffset(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setBowOffset(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetBowOffsetErrorConsumer(promise)
            )
    }

    /**
     * The integer is passed straight to the client. Nothing here checks its range.
     */
    @ReactMethod
    fun setRestoreDefaults(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setRestoreDefaults(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetRestoreDefaultsErrorConsumer(promise)
            )
    }

    @ReactMethod
    fun setLightsBrightnessLevel(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setLightsBrightnessLevel(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetLightsBrightnessLevelErrorConsumer(promise)
            )
    }

    @ReactMethod
    fun setDirectionalLight(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setDirectionalLight(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetDirectionalLightErrorConsumer(promise)
            )
    }

    @ReactMethod
    fun setAutopilotMode(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setAutopilotMode(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetAutopilotModeErrorConsumer(promise)
            )
    }

    @ReactMethod
    fun setBoatScale(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setBoatScale(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetBoatScaleErrorConsumer(promise)
            )
    }

    @ReactMethod
    fun setFootPedalAngleOffset(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setFootPedalAngleOffset(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetFootPedalAngleOffsetErrorConsumer(promise),
            )
    }

    /*
     * System State/Commands
     */

    @ReactMethod
    fun startObservingSystemState(deviceId: String, promise: Promise) = checkModuleState(promise) {
        val disposable = mTrollingMotorClient.getSystemState(deviceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SystemStateConsumer(this, promise), SystemStateErrorConsumer(promise))
        systemStateDisposablesHolder.addDisposable(deviceId, disposable)
    }

    @ReactMethod
    fun stopObservingSystemState(deviceId: String, promise: Promise) = checkModuleState(promise) {
        systemStateDisposablesHolder.removeDisposable(deviceId)
        promise.resolve(true)
    }

    @ReactMethod
    fun setCurrentSystemState(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setCurrentSystemState(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetCurrentSystemStateErrorConsumer(promise),
            )
    }

    /**
     * Unlike most setters, the angle is a Double, so fractional degrees reach the client
     * unchanged.
     */
    @ReactMethod
    fun setSteeringAngle(deviceId: String, value: Double, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setSteeringAngle(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetSteeringAngleErrorConsumer(promise),
            )
    }

    @ReactMethod
    fun setHeadingAngle(deviceId: String, value: Double, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setHeadingAngle(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetHeadingAngleErrorConsumer(promise),
            )
    }

    @ReactMethod
    fun setPropMode(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setPropMode(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetPropModeErrorConsumer(promise),
            )
    }

    @ReactMethod
    fun setPropRPM(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        // The JavaScript name setPropRPM maps to the client's setProp method.
        mTrollingMotorClient.setProp(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetPropRpmErrorConsumer(promise),
            )
    }

    @ReactMethod
    fun setCruise(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setCruise(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetCruiseErrorConsumer(promise),
            )
    }

    @ReactMethod
    fun setCurrentWaypoint(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setCurrentWaypoint(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetCurrentWaypointErrorConsumer(promise),
            )
    }

    @ReactMethod
    fun setAnchorGpsLatitude(deviceId: String, value: Double, promise: Promise) = checkModuleState(promise) {
        // Latitude and longitude are separate calls, so setting an anchor point needs two round
        // trips, each with its own promise.
        mTrollingMotorClient.setAnchorGPSLat(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetAnchorGpsLatitudeErrorConsumer(promise),
            )
    }

    @ReactMethod
    fun setAnchorGpsLongitude(deviceId: String, value: Double, promise: Promise) = checkModuleState(promise) {
        mTrollingMotorClient.setAnchorGPSLong(deviceId, value)
            .subscribe(
                { promise.resolve(true) },
                SetAnchorGpsLongitudeErrorConsumer(promise),
            )
    }

    @ReactMethod
    fun setProgrammableDevice(
        deviceId: String,
        value: Int,
        button: Int,
        peripheral: Int,
        promise: Promise
    ) = checkModuleState(promise) {
        // The argument order changes across the bridge. JavaScript sends value, button,
        // peripheral, and the client receives peripheral, button, value. For example,
        // setProgrammableDevice(id, 7, 2, 1) calls setFunctionForProgrammableButton(id, 1, 2, 7).
        mTrollingMotorClient.setFunctionForProgrammableButton(
            deviceId,
            peripheral,
            button,
            value
        )
            .subscribe(
                { promise.resolve(true) },
                SetProgrammableDeviceErrorConsumer(promise),
            )
    }

    @ReactMethod
    fun getDeviceConnectionStatus(deviceId: String, promise: Promise) = checkModuleState(promise) {
        // Removes whatever connection-state subscription this holder had for the device, including
        // one made by subscribeToDeviceConnectionState, so the promise-based one below replaces
        // the event-emitting one.
        if (connectionStateDisposablesHolder.hasDisposable(deviceId)) {
            connectionStateDisposablesHolder.removeDisposable(deviceId)
        }
        val disposable = mTrollingMotorClient.observeConnectionChanges(deviceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DeviceConnectionStatusConsumer(promise), DeviceConnectionStatusErrorConsumer(promise))
        // Because getDevicesListConnectedToApp reads this holder's keys, calling this also makes
        // the device appear in that list.
        connectionStateDisposablesHolder.addDisposable(deviceId, disposable)
    }

    @ReactMethod
    fun changeTestProfileData(deviceId: String, value: Int, promise: Promise) = checkModuleState(promise) {
        // indexOf returns -1 for absent values. For example, 2 has index 1 and passes, while 0
        // gives -1 and is rejected with the message "must be one of 1,2,3".
        if (testProfiles.indexOf(value) > -1) {
            mTrollingMotorClient.changeTestProfile(deviceId, value)
                .subscribe(
                    { promise.resolve(true) },
                    ChangeTestProfileDataErrorConsumer(promise)
                )
        } else {
            promise.reject(INVALID_PARAMETER, "Invalid parameter: received ${value}, must be one of ${testProfiles.joinToString(",")}")
        }
    }

    /**
     * A WriteUpgradeTask object takes the place of a lambda. It is constructed on every call, but
     * only invoked once setup has run.
     */
    @ReactMethod
    fun writeUpgrade(deviceId: String, fileData: String, percentThreshold: Int, promise: Promise) =
        checkModuleState(promise, WriteUpgradeTask(fileData, this, deviceId, promise, percentThreshold))

    @ReactMethod
    fun getUpgradeState(deviceId: String, promise: Promise) = checkModuleState(promise) {
        // UpgradeStateConsumer receives only the module, so the promise is reachable only from the
        // error consumer.
        val disposable = mTrollingMotorClient.getProposedStateForUpgradeService(deviceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UpgradeStateConsumer(this), UpgradeStateErrorConsumer(promise))
        if (!upgradeStateDisposablesHolder.hasDisposable(deviceId)) {
            upgradeStateDisposablesHolder.removeDisposable(deviceId)
        }
        // Keyed by device id, so this subscription is dropped by reset after a disconnect.
        upgradeStateDisposablesHolder.addDisposable(deviceId, disposable)
    }

    @ReactMethod
    fun removePeripheral(deviceId: String, index: Int, promise: Promise) = checkModuleState(promise) {
        // The request type goes over as the enum's ordinal, so reordering PeripheralRequestType
        // changes the integer the client sends.
        val disposable = mTrollingMotorClient.individualPeripheralRequest(
            deviceId,
            index,
            PeripheralRequestType.REMOVE.ordinal
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    promise.resolve(true)
                },
                RemovePeripheralErrorConsumer(promise)
            )
        if (!removePeripheralDisposablesHolder.hasDisposable(deviceId)) {
            removePeripheralDisposablesHolder.removeDisposable(deviceId)
        }
        // Only the latest removal request per device is kept here.
        removePeripheralDisposablesHolder.addDisposable(deviceId, disposable)
    }

    @ReactMethod
    fun getDevicesListConnectedToApp(promise: Promise) {
        checkModuleState(promise) {
            // The list comes from the connection-state holder, not from the client. A device is
            // listed while it holds a state subscription, until a Disconnected state or reset
            // removes it.
            val connectedDevices = connectionStateDisposablesHolder.getCurrentDisposablesList()
            val array = WritableNativeArray()
            for (connectedDeviceId in connectedDevices.keys) {
                array.pushString(connectedDeviceId)
            }
            // Resolves with an array of device ids. If no connection-state subscriptions exist,
            // the array is empty.
            promise.resolve(array)
        }
    }

    /*
     * Private Methods
     */

    private fun startObservingBluetoothState() {
        // This subscription is never stored or disposed, so state events keep flowing for the
        // module's lifetime. Each state is converted to an integer before it is emitted.
        mTrollingMotorClient.observeBluetoothStateChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ state ->
                deviceEmitter.emit(BLE_STATE_CHANGED_EVENT, state.toInt())
            }, BluetoothStateErrorConsumer)
    }

    /**
     * Runs the supplied block synchronously on the calling thread. Before setup the block never
     * runs, and the promise is rejected with the setup error code.
     */
    private fun checkModuleState(promise: Promise, function: () -> Unit) {
        if (!this::mTrollingMotorClient.isInitialized) {
            promise.reject(
                NOT_INITIALIZED_CODE,
                IllegalStateException("call setup() before interacting with any other TrollingMotorClient methods")
            )
        } else {
            function.invoke()
        }
    }

    private fun subscribeToDeviceConnectionState(deviceId: String) {
        // Guards against a second subscription when connect succeeds again for a device that is
        // already observed.
        if (!connectionStateDisposablesHolder.hasDisposable(deviceId)) {
            val disposable = mTrollingMotorClient.observeConnectionChanges(deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ state ->
                    deviceEmitter.emit(CONNECTED_STATE_CHANGED_EVENT, state.toReadableMap())
                    if (state is BleConnectionState.Disconnected) {
                        // Removing itself on Disconnected lets a later connect subscribe again and
                        // takes the device out of getDevicesListConnectedToApp.
                        connectionStateDisposablesHolder.removeDisposable(deviceId)
                    }
                }, DeviceConnectionStateErrorConsumer)
            connectionStateDisposablesHolder.addDisposable(deviceId, disposable)
        }
    }

    private fun checkPrerequisitesAgainst(
        promise: Promise,
        exceptionList: List<Class<out Throwable>>
    ) {
        // All three prerequisite queries run the same client check. Only the exception classes
        // handed to PrerequisitesCheckConsumer differ, and success resolves true.
        mTrollingMotorClient.checkBlePrerequisites()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    promise.resolve(true)
                },
                PrerequisitesCheckConsumer(exceptionList, promise)
            )
    }

    /**
     * Covers every per-device holder except the disconnect one. The scan subscription is left
     * alone, since it is not tied to a device.
     */
    private fun reset(deviceId: String) {
        connectDisposablesHolder.removeDisposable(deviceId)
        connectionStateDisposablesHolder.removeDisposable(deviceId)
        manufacturerNameDisposablesHolder.removeDisposable(deviceId)
        softwareRevisionDisposablesHolder.removeDisposable(deviceId)
        modelNumberDisposablesHolder.removeDisposable(deviceId)
        serialNumberDisposablesHolder.removeDisposable(deviceId)
        customDataDisposablesHolder.removeDisposable(deviceId)
        peripheralsDisposablesHolder.removeDisposable(deviceId)
        singlePeripheralDisposablesHolder.removeDisposable(deviceId)
        removePeripheralDisposablesHolder.removeDisposable(deviceId)
        settingsDisposablesHolder.removeDisposable(deviceId)
        systemStateDisposablesHolder.removeDisposable(deviceId)
        upgradeStateDisposablesHolder.removeDisposable(deviceId)
        startUpgradeDisposablesHolder.removeDisposable(deviceId)
        upgradeProgressDisposablesHolder.removeDisposable(deviceId)
    }

    /**
     * Lazy, so the emitter is first obtained when an event is emitted rather than when the module
     * is constructed. The provider object is invoked as a function.
     */
    internal val deviceEmitter: DeviceEventManagerModule.RCTDeviceEventEmitter by lazy {
        DeviceEmitterProvider(reactContext)()
    }

    companion object {
        /**
         * Must match the name JavaScript uses to look up the native module.
         */
        const val NAME = "GalroTec"

        /**
         * Rejection codes are taken from the shared ErrorCodes, so JavaScript sees the same code
         * values that ErrorCodes defines.
         */
        private const val NOT_INITIALIZED_CODE = ErrorCodes.SETUP_ERROR
        private const val INVALID_PARAMETER = ErrorCodes.INVALID_PARAMETER

        /**
         * These event names are what JavaScript must subscribe to. A rename here silently stops
         * delivery to existing listeners.
         */
        private const val CONNECTED_STATE_CHANGED_EVENT = "onDeviceConnectedStateChanged"
        private const val BLE_STATE_CHANGED_EVENT = "onBluetoothStateChanged"
        private const val DEVICE_RETRIEVAL_EVENT = "onRetrieveDeviceListChanged"
    }
}
