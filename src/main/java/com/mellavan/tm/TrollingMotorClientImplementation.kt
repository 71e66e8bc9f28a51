/*
 * Implements the trolling motor client on top of BleCore. Scanning, connecting and the
 * prerequisite checks pass straight through to BleCore. Most device reads and writes go through a
 * command from one of three factories, aimed at a service and characteristic pair from
 * GattProfile. Streaming reads first enable notifications on the config descriptor and request a
 * 251-byte MTU, then decode each change with ResponseParser, while writes take a payload from
 * RequestProcessor and log failures without hiding them. Firmware upgrade runs as a state machine
 * driven by state notifications and reports progress through shared relays, and peripheral
 * discovery shares a subject between getConnectedPeripherals and observePeripheralsInformation.
 */
package com.mellavan.tm

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import com.mellavan.ble.core.BleCore
import com.mellavan.ble.core.model.BleConnectionState
import com.mellavan.ble.core.model.BleDeviceModel
import com.mellavan.ble.core.model.CharacteristicPath
import com.mellavan.ble.core.model.DescriptorPath
import com.mellavan.ble.core.model.EventType
import com.mellavan.ble.core.service.system.BleState
import com.mellavan.ble.logger.BleLoggerManager
import com.mellavan.tm.command.moduleservice.ModuleServiceCommandFactory
import com.mellavan.tm.command.motorservice.MotorCommandFactory
import com.mellavan.tm.command.upgradeservice.UpgradeCommandFactory
import com.mellavan.tm.model.MotorServiceRequest
import com.mellavan.tm.model.MotorServiceResponse
import com.mellavan.tm.model.PeripheralNotification
import com.mellavan.tm.model.PeripheralProcess
import com.mellavan.tm.model.PeripheralStatus
import com.mellavan.tm.model.UpgradeProgress
import com.mellavan.tm.model.UpgradeServiceRequest
import com.mellavan.tm.model.UpgradeState
import com.mellavan.tm.utils.SWUPHelperImplementation
import com.jakewharton.rxrelay3.BehaviorRelay
import com.jakewharton.rxrelay3.PublishRelay
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Keeps no connection state of its own apart from the upgrade relays and the peripheral subject.
 * Every address-taking method acts on whatever device BleCore holds under that address. The
 * factories only build command objects. RequestProcessor builds outgoing payloads and
 * ResponseParser decodes incoming bytes.
 */
class TrollingMotorClientImplementation constructor(
    private val bleCore: BleCore,
    private val logger: BleLoggerManager,
    private val moduleServiceCommandFactory: ModuleServiceCommandFactory,
    private val motorCommandFactory: MotorCommandFactory,
    private val upgradeCommandFactory: UpgradeCommandFactory,
    private val responseParser: ResponseParser,
    private val requestProcessor: RequestProcessor,
) : TrollingMotorClient {

    /**
     * Replaced by a fresh subject on each getConnectedPeripherals call, and pushed to by
     * observePeripheralsInformation once a peripheral list is complete. Because it is lateinit,
     * getConnectedPeripherals must assign it before any peripherals stream reaches the finished
     * status, or reading it throws. Subscribers of a replaced subject receive nothing further.
     */
    private lateinit var connectedPeripherals: PublishSubject<List<MotorServiceResponse.Peripheral>>
    /**
     * A BehaviorRelay replays the latest progress to each new subscriber. It never completes or
     * errors itself; an upgrade's state stream error reaches progress observers through
     * upgradeErrorRelay.
     */
    private val upgradeProgressRelay: BehaviorRelay<UpgradeProgress> by lazy {
        // Created on first use. Only startUpgrade feeds it. The initiate and ready-for-data steps
        // reset it to zero sent, each written package moves one count from pending to sent, and
        // the result step attaches the upgrade result while keeping the counts.
        BehaviorRelay.create<UpgradeProgress>()
    }
    /**
     * Carries errors from an upgrade's state stream into getUpgradeProgress. As a PublishRelay it
     * keeps no history, so only observers already subscribed when the error arrives see it. It is
     * shared by all upgrades, so one upgrade's error also ends progress streams that were opened
     * for an earlier one.
     */
    private val upgradeErrorRelay: PublishRelay<Throwable> by lazy {
        PublishRelay.create<Throwable>()
    }

    /**
     * Passes no scan filters and reorders each emitted batch by signal strength, strongest first.
     * Devices at rssi -40, -85 and -62 come out as -40, -62, -85. Only the order changes; no
     * device is dropped or merged here.
     */
    override fun scanBleDevices(): Observable<List<BleDeviceModel>> =
        bleCore.scanBleDevices(scanFilters = emptyList())
            .map { it.sortedByDescending { device -> device.rssi } }

    override fun connect(address: String): Completable = bleCore.connect(address)

    override fun disconnect(address: String): Completable = bleCore.disconnect(address)

    /**
     * Checks the device against the advertised service list declared on the TrollingMotorClient
     * interface; BleCore decides what counts as compatible.
     */
    override fun isDeviceSupported(address: String): Single<Boolean> =
        bleCore.isCompatible(address, TrollingMotorClient.Services.advertisedServices)

    override fun checkBlePrerequisites(): Completable = bleCore.checkBlePrerequisites()

    /**
     * Returns at once. Each characteristic's disable request is subscribed on its own and runs in
     * the background, so callers cannot tell when, or whether, notifications were turned off.
     * delay holds each completion for 5 ms. retry(3) resubscribes up to three more times on error,
     * so a characteristic gets at most four attempts. After that the empty error handler drops the
     * error.
     */
    override fun disableNotifications(address: String) {
        // Walks every service entry in GattProfile, where first is the service UUID and second is
        // that service's characteristics, and targets each characteristic's shared config
        // descriptor.
        GattProfile.iterator().listIterator().forEachRemaining { entry ->
            entry.second.forEach { characteristic ->
                bleCore.disableNotifications(
                    address = address,
                    descriptorPath = DescriptorPath(
                        CharacteristicPath(entry.first, characteristic),
                        GattProfile.configDescriptorUUID
                    )
                )
                    .delay(5, TimeUnit.MILLISECONDS)
                    .retry(3)
                    .subscribe({}, {})
            }
        }
    }

    /**
     * The module service getters below use this stream to wait until the device reports Connected
     * before reading.
     */
    override fun observeConnectionChanges(address: String): Observable<BleConnectionState> =
        bleCore.observeConnectionChanges(address)

    override fun observeBluetoothStateChanges(): Observable<BleState> =
        bleCore.observeBluetoothStateChange()

    // ModuleService
    override fun getManufacturerName(address: String): Single<String> {
        // The command is built when the method is called, but execute runs only after the
        // connection stream's first Connected value.
        val getManufacturerNameCommand = moduleServiceCommandFactory.create(
            address = address,
            type = ModuleServiceCommandFactory.Type.GetManufacturerName
        )

        // filter and firstOrError take the first Connected state and skip any earlier states. If
        // the connection stream completes without one, the Single fails with
        // NoSuchElementException, and if it errors, that error is passed on. A subscriber that
        // never sees Connected just waits.
        return observeConnectionChanges(address)
            .filter { it is BleConnectionState.Connected }
            .firstOrError()
            .flatMap { getManufacturerNameCommand.execute() }
    }

    /**
     * Same wait-for-Connected pattern as getManufacturerName, reading the serial number instead.
     */
    override fun getSerialNumber(address: String): Single<String> {
        val getSerialNumberCommand = moduleServiceCommandFactory.create(
            address = address,
            type = ModuleServiceCommandFactory.Type.GetSerialNumber
        )

        return observeConnectionChanges(address)
            .filter { it is BleConnectionState.Connected }
            .firstOrError()
            .flatMap { getSerialNumberCommand.execute() }
    }

    /**
     * Same wait-for-Connected pattern, reading the software revision.
     */
    override fun getSoftwareRevision(address: String): Single<String> {
        val getSoftwareRevisionCommand = moduleServiceCommandFactory.create(
            address = address,
            type = ModuleServiceCommandFactory.Type.GetSoftwareRevision
        )

        return observeConnectionChanges(address)
            .filter { it is BleConnectionState.Connected }
            .firstOrError()
            .flatMap { getSoftwareRevisionCommand.execute() }
    }

    /**
     * Same wait-for-Connected pattern, reading the model number.
     */
    override fun getModelNumber(address: String): Single<String> {
        val getModelNumberCommand = moduleServiceCommandFactory.create(
            address = address,
            type = ModuleServiceCommandFactory.Type.GetModelNumber
        )

        return observeConnectionChanges(address)
            .filter { it is BleConnectionState.Connected }
            .firstOrError()
            .flatMap { getModelNumberCommand.execute() }
    }

    // MotorService
    override fun getCustomData(address: String): Observable<MotorServiceResponse.CustomData> {
        // Created without a command payload, since here it is only used to observe changes.
        val customDataCommand = motorCommandFactory.create(
            type = MotorCommandFactory.Type.CUSTOM_DATA
        )

        // Three steps run strictly in sequence. First notifications are enabled on the custom data
        // descriptor, then a 251-byte MTU is requested, then changes are observed. If enabling or
        // the MTU request fails, the stream errors before observing starts. ignoreElement discards
        // the granted MTU, so the parser gets whatever length the device actually sends.
        return bleCore.enableNotifications(
            address = address,
            descriptorPath = DescriptorPath(
                CharacteristicPath(
                    GattProfile.MotorService.serviceUUID,
                    GattProfile.MotorService.Characteristics.customData
                ),
                GattProfile.configDescriptorUUID
            ),
            eventType = EventType.NOTIFICATION
        )
            .andThen(
                bleCore
                    .requestMtu(
                        address = address,
                        size = 251
                    )
                    .ignoreElement()
            )
            .andThen(
                customDataCommand
                    .observeChanges(
                        MotorServiceRequest(
                            address = address,
                            characteristicPath = CharacteristicPath(
                                GattProfile.MotorService.serviceUUID,
                                GattProfile.MotorService.Characteristics.customData
                            )
                        )
                    )
                    .doOnError {
                        // Errors are logged under the Custom Data tag and still reach the
                        // subscriber; nothing here retries or recovers.
                        logger.e("Custom Data", it.localizedMessage)
                    }
                    .onErrorResumeNext {
                        Observable.error(it)
                    }
                    .map {
                        // Each notification's raw bytes are decoded on their own, giving one
                        // emission per notification.
                        responseParser.parseCustomDataResponse(it.value)
                    }
            )
    }

    override fun getSettings(address: String): Observable<MotorServiceResponse.Settings> {
        val settingsCommand = motorCommandFactory.create(
            type = MotorCommandFactory.Type.SETTINGS
        )

        // Same enable, MTU and observe sequence as getCustomData, on the settings characteristic
        // that the settings setters below write to.
        return bleCore.enableNotifications(
            address = address,
            descriptorPath = DescriptorPath(
                CharacteristicPath(
                    GattProfile.MotorService.serviceUUID,
                    GattProfile.MotorService.Characteristics.settings
                ),
                GattProfile.configDescriptorUUID
            ),
            eventType = EventType.NOTIFICATION
        )
            .andThen(
                bleCore
                    .requestMtu(
                        address = address,
                        size = 251
                    )
                    .ignoreElement()
            )
            .andThen(
                settingsCommand
                    .observeChanges(
                        MotorServiceRequest(
                            address = address,
                            characteristicPath = CharacteristicPath(
                                GattProfile.MotorService.serviceUUID,
                                GattProfile.MotorService.Characteristics.settings
                            )
                        )
                    )
                    .doOnError {
                        logger.e("Settings", it.localizedMessage)
                    }
                    .onErrorResumeNext {
                        Observable.error(it)
                    }
                    .map {
                        responseParser.parseSettingsResponse(it.value)
                    }
            )
    }

    /**
     * Writes a settings payload, built by RequestProcessor from autoPowerOn, to the settings
     * characteristic. The payload is built when this method runs. doOnError only logs, so a failed
     * write still errors the returned Completable. Every settings setter below follows this
     * pattern and differs only in the RequestProcessor method and the argument it passes.
     */
    override fun setAutoPowerOn(
        address: String,
        autoPowerOn: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SETTINGS,
            command = requestProcessor.getAutoPowerOnCommand(
                on = autoPowerOn
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.settings
                    )
                )
            )
            .doOnError {
                logger.e("Settings", it.localizedMessage)
            }

    /**
     * arrivalMode goes to getArrivalModeCommand under the name mode. Any encoding or range check
     * happens in RequestProcessor, not here.
     */
    override fun setArrivalMode(
        address: String,
        arrivalMode: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SETTINGS,
            command = requestProcessor.getArrivalModeCommand(
                mode = arrivalMode
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.settings
                    )
                )
            )
            .doOnError {
                logger.e("Settings", it.localizedMessage)
            }

    /**
     * audibleTones is passed as mode to getAudibleTonesCommand.
     */
    override fun setAudibleTones(
        address: String,
        audibleTones: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SETTINGS,
            command = requestProcessor.getAudibleTonesCommand(
                mode = audibleTones
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.settings
                    )
                )
            )
            .doOnError {
                logger.e("Settings", it.localizedMessage)
            }

    /**
     * autoProp is passed as on, the same parameter name setAutoPowerOn uses.
     */
    override fun setAutoProp(
        address: String,
        autoProp: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SETTINGS,
            command = requestProcessor.getAutoPropCommand(
                on = autoProp
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.settings
                    )
                )
            )
            .doOnError {
                logger.e("Settings", it.localizedMessage)
            }

    /**
     * calibrationValue is passed as status to getCompassCalibrationCommand.
     */
    override fun setCompassCalibration(
        address: String,
        calibrationValue: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SETTINGS,
            command = requestProcessor.getCompassCalibrationCommand(
                status = calibrationValue
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.settings
                    )
                )
            )
            .doOnError {
                logger.e("Settings", it.localizedMessage)
            }

    /**
     * stowDirection is passed as direction.
     */
    override fun setStowDirection(
        address: String,
        stowDirection: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SETTINGS,
            command = requestProcessor.getStowDirectionCommand(
                direction = stowDirection
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.settings
                    )
                )
            )
            .doOnError {
                logger.e("Settings", it.localizedMessage)
            }

    /**
     * restoreDefaults is passed as value and sent as an ordinary settings write. Nothing here
     * waits for or checks the reset afterwards.
     */
    override fun setRestoreDefaults(
        address: String,
        restoreDefaults: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SETTINGS,
            command = requestProcessor.getRestoreDefaultsCommand(
                value = restoreDefaults
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.settings
                    )
                )
            )
            .doOnError {
                logger.e("Settings", it.localizedMessage)
            }

    /**
     * voltage is passed as correspondingValue, so the conversion from a voltage to the value sent
     * is up to RequestProcessor.
     */
    override fun setBatteryNominalVoltage(
        address: String,
        voltage: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SETTINGS,
            command = requestProcessor.getBatteryNominalVoltageCommand(
                correspondingValue = voltage
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.settings
                    )
                )
            )
            .doOnError {
                logger.e("Settings", it.localizedMessage)
            }

    /**
     * offset is passed through unchanged to getBowOffsetCommand.
     */
    override fun setBowOffset(
        address: String,
        offset: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SETTINGS,
            command = requestProcessor.getBowOffsetCommand(
                offset = offset
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.settings
                    )
                )
            )
            .doOnError {
                logger.e("Settings", it.localizedMessage)
            }

    /**
     * velocityTicksPerNM is passed as scale.
     */
    override fun setBoatScale(
        address: String,
        velocityTicksPerNM: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SETTINGS,
            command = requestProcessor.getBoatScaleCommand(
                scale = velocityTicksPerNM
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.settings
                    )
                )
            )
            .doOnError {
                logger.e("Settings", it.localizedMessage)
            }

    /**
     * footPedalAngleOffset is passed as offset to getFootPedalAngleOffsetCommand.
     */
    override fun setFootPedalAngleOffset(
        address: String,
        footPedalAngleOffset: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SETTINGS,
            command = requestProcessor.getFootPedalAngleOffsetCommand(
                offset = footPedalAngleOffset
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.settings
                    )
                )
            )
            .doOnError {
                logger.e("Settings", it.localizedMessage)
            }

    /**
     * The argument names change on the way in: programmableButtonNumber becomes peripheral,
     * functionIndexOnButton becomes button and type becomes function. All three are Ints, so a
     * swapped order would still compile. Keep the mapping in step when changing either signature.
     */
    override fun setFunctionForProgrammableButton(
        address: String,
        programmableButtonNumber: Int,
        functionIndexOnButton: Int,
        type: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SETTINGS,
            command = requestProcessor.getProgrammableButtonFunctionCommand(
                peripheral = programmableButtonNumber,
                button = functionIndexOnButton,
                function = type
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.settings
                    )
                )
            )
            .doOnError {
                logger.e("Settings", it.localizedMessage)
            }

    /**
     * brightnessLevel is passed as level.
     */
    override fun setLightsBrightnessLevel(
        address: String,
        brightnessLevel: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SETTINGS,
            command = requestProcessor.getLightsBrightnessLevelCommand(
                level = brightnessLevel
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.settings
                    )
                )
            )
            .doOnError {
                logger.e("Settings", it.localizedMessage)
            }

    /**
     * angle is passed as direction to getDirectionalLightCommand.
     */
    override fun setDirectionalLight(
        address: String,
        angle: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SETTINGS,
            command = requestProcessor.getDirectionalLightCommand(
                direction = angle
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.settings
                    )
                )
            )
            .doOnError {
                logger.e("Settings", it.localizedMessage)
            }

    /**
     * autopilotMode is passed as mode. Unlike the system state setters further down, this value is
     * written to the settings characteristic.
     */
    override fun setAutopilotMode(
        address: String,
        autopilotMode: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SETTINGS,
            command = requestProcessor.getAutopilotModeCommand(
                mode = autopilotMode
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.settings
                    )
                )
            )
            .doOnError {
                logger.e("Settings", it.localizedMessage)
            }

    /**
     * Writes a request for one peripheral to the connected devices characteristic of
     * DevicesService, then reads that same characteristic. The read value is discarded, so the
     * Completable only reports whether both the write and the read succeeded. No peripheral data
     * comes back through this method.
     */
    override fun individualPeripheralRequest(
        address: String,
        peripheralID: Int,
        requestType: Int
    ): Completable {
        // Carries the payload from getIndividualPeripheralRequestCommand; peripheralID is passed
        // as peripheral.
        val requestIndividualPeripheralCommand = motorCommandFactory.create(
            type = MotorCommandFactory.Type.PERIPHERALS,
            command = requestProcessor.getIndividualPeripheralRequestCommand(
                peripheral = peripheralID,
                requestType = requestType
            )
        )
        // A second command without payload, used only for the read.
        val readIndividualPeripheralCommand = motorCommandFactory.create(
            type = MotorCommandFactory.Type.PERIPHERALS
        )

        // andThen starts the read only after the write completes, so a failed write skips the read
        // and fails the Completable.
        return requestIndividualPeripheralCommand.execute(
            MotorServiceRequest(
                address = address,
                characteristicPath = CharacteristicPath(
                    GattProfile.DevicesService.serviceUUID,
                    GattProfile.DevicesService.Characteristics.connectedDevices
                )
            )
        )
            .andThen(
                readIndividualPeripheralCommand.read(
                    MotorServiceRequest(
                        address = address,
                        characteristicPath = CharacteristicPath(
                            GattProfile.DevicesService.serviceUUID,
                            GattProfile.DevicesService.Characteristics.connectedDevices
                        )
                    )
                )
                    .ignoreElement()
            )
    }

    /**
     * The address is not used. Each call creates and returns a new subject, so only subscribers of
     * the latest call receive the next list, and this code never completes the subject. It emits
     * only when observePeripheralsInformation sees a finished status after at least one
     * peripheral.
     */
    override fun getConnectedPeripherals(address: String): Observable<List<MotorServiceResponse.Peripheral>> {
        connectedPeripherals = PublishSubject.create()
        return connectedPeripherals
    }

    /**
     * First resets notifications on the devices information characteristic by disabling and then
     * enabling them. It then requests a 251-byte MTU and triggers a read of the connected devices
     * characteristic, whose value is discarded. Only then does it stream devices information
     * notifications. Each notification is decoded and wrapped with the processing step as it
     * stands after that item, and the full peripheral list is published once through
     * connectedPeripherals.
     */
    override fun observePeripheralsInformation(address: String): Observable<PeripheralNotification> {
        // Used only for the read of the connected devices characteristic; a separate command
        // instance observes the notifications.
        val readConnectedDevicesCommand = motorCommandFactory.create(
            type = MotorCommandFactory.Type.PERIPHERALS
        )
        // The list and the step are created once per method call, not per subscription. If the
        // returned Observable is subscribed twice, both subscriptions add to the same list and
        // share one step.
        val connectedPeripheralsList = mutableListOf<MotorServiceResponse.Peripheral>()
        // Starts in the collecting step. It moves to LISTENING_FOR_SINGLE after the first
        // non-empty list is published and never moves back within this stream.
        var currentProcessingStep = PeripheralProcess.LISTENING_FOR_ALL

        val peripheralNotificationCommand = motorCommandFactory.create(
            type = MotorCommandFactory.Type.PERIPHERALS
        )

        // The disable runs even when notifications were already off. Each stage starts only after
        // the previous Completable finishes, and a failure at any stage errors the whole stream.
        return bleCore
            .disableNotifications(
                address = address,
                descriptorPath = DescriptorPath(
                    CharacteristicPath(
                        GattProfile.DevicesService.serviceUUID,
                        GattProfile.DevicesService.Characteristics.devicesInformation
                    ),
                    GattProfile.configDescriptorUUID
                ),
            )
            .andThen(
                bleCore.enableNotifications(
                    address = address,
                    descriptorPath = DescriptorPath(
                        CharacteristicPath(
                            GattProfile.DevicesService.serviceUUID,
                            GattProfile.DevicesService.Characteristics.devicesInformation
                        ),
                        GattProfile.configDescriptorUUID
                    ),
                    eventType = EventType.NOTIFICATION
                )
                    .andThen(
                        bleCore
                            .requestMtu(address, 251)
                            .ignoreElement()
                    )
                    .andThen(
                        readConnectedDevicesCommand.read(
                            MotorServiceRequest(
                                address = address,
                                characteristicPath = CharacteristicPath(
                                    GattProfile.DevicesService.serviceUUID,
                                    GattProfile.DevicesService.Characteristics.connectedDevices
                                )
                            )
                        )
                            .ignoreElement()
                    )
                    .andThen(peripheralNotificationCommand
                        .observeChanges(
                            MotorServiceRequest(
                                address = address,
                                characteristicPath = CharacteristicPath(
                                    GattProfile.DevicesService.serviceUUID,
                                    GattProfile.DevicesService.Characteristics.devicesInformation
                                )
                            )
                        )
                        .doOnError {
                            // Errors are logged under Peripherals and still end the stream.
                            logger.e("Peripherals", it.localizedMessage)
                        }
                        .onErrorResumeNext {
                            Observable.error(it)
                        }
                        .map {
                            // Prints every payload to standard output, not through the logger, as
                            // lowercase two-digit hex separated by spaces. Bytes 0x0A and 0xFF
                            // print as "0a ff", so negative bytes appear as their unsigned value.
                            println(
                                "Peripheral characteristic value (hex): " +
                                        it.value.joinToString(" ") { byte ->
                                            "%02x".format(byte)
                                        }
                            )
                            // Decoded into a Peripheral; its status field decides how the next
                            // step treats it.
                            responseParser.parsePeripheralsInformationResponse(it.value)
                        }
                        .map {
                            // Collect peripherals until the finished status, then publish the whole list once
                            when (currentProcessingStep) {
                                // Only the collecting step does any work. In LISTENING_FOR_SINGLE,
                                // items pass through untouched and are not added to the list.
                                PeripheralProcess.LISTENING_FOR_ALL -> {
                                    // A finished status marks the end of a listing and is never
                                    // added to the list itself.
                                    if (it.status == PeripheralStatus.COMMAND_FINISHED.value) {
                                        // A finished status with an empty list is ignored and
                                        // collecting continues. A listing with no peripherals
                                        // therefore publishes nothing, and the step stays
                                        // LISTENING_FOR_ALL.
                                        if (connectedPeripheralsList.isNotEmpty()) {
                                            // Publishes this same mutable list instance, not a
                                            // copy. After the step switches, this stream adds
                                            // nothing more to it.
                                            connectedPeripherals.onNext(connectedPeripheralsList)
                                            currentProcessingStep = PeripheralProcess.LISTENING_FOR_SINGLE
                                        }
                                    } else {
                                        // Example: notifications A, B, then finished. A and B are
                                        // added here and emitted tagged LISTENING_FOR_ALL. On
                                        // finished, [A, B] is published and the finished item
                                        // itself is emitted tagged LISTENING_FOR_SINGLE.
                                        connectedPeripheralsList.add(it)
                                    }
                                }
                                else -> {}
                            }
                            // Built after the when block, so the step already reflects any switch
                            // this same item caused.
                            PeripheralNotification(currentProcessingStep, it)
                        }
                    )
            )
    }

    override fun getSystemState(address: String): Observable<MotorServiceResponse.SystemState> {
        val systemStateCommand = motorCommandFactory.create(
            type = MotorCommandFactory.Type.SYSTEM_STATE
        )

        // Same enable, MTU and observe sequence as getCustomData, on the system state
        // characteristic that the system state setters below write to.
        return bleCore.enableNotifications(
            address = address,
            descriptorPath = DescriptorPath(
                CharacteristicPath(
                    GattProfile.MotorService.serviceUUID,
                    GattProfile.MotorService.Characteristics.systemState
                ),
                GattProfile.configDescriptorUUID
            ),
            eventType = EventType.NOTIFICATION
        )
            .andThen(
                bleCore
                    .requestMtu(
                        address = address,
                        size = 251
                    )
                    .ignoreElement()
            )
            .andThen(
                systemStateCommand
                    .observeChanges(
                        MotorServiceRequest(
                            address = address,
                            characteristicPath = CharacteristicPath(
                                GattProfile.MotorService.serviceUUID,
                                GattProfile.MotorService.Characteristics.systemState
                            )
                        )
                    )
                    .doOnError {
                        logger.e("System State", it.localizedMessage)
                    }
                    .onErrorResumeNext {
                        Observable.error(it)
                    }
                    .map {
                        responseParser.parseSystemStateResponse(it.value)
                    }
            )
    }

    /**
     * Writes getCurrentSystemStateCommand's payload to the system state characteristic. The
     * setters that follow use the same target and differ only in the payload builder and the
     * argument type.
     */
    override fun setCurrentSystemState(
        address: String,
        systemState: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SYSTEM_STATE,
            command = requestProcessor.getCurrentSystemStateCommand(
                mode = systemState
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.systemState
                    )
                )
            )
            .doOnError {
                logger.e("System State", it.localizedMessage)
            }

    /**
     * The steering angle arrives as a Double and is passed unchanged as angle. Any scaling to the
     * wire format is done in RequestProcessor.
     */
    override fun setSteeringAngle(
        address: String,
        steeringAngle: Double
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SYSTEM_STATE,
            command = requestProcessor.getSteeringAngleCommand(
                angle = steeringAngle
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.systemState
                    )
                )
            )
            .doOnError {
                logger.e("System State", it.localizedMessage)
            }

    /**
     * headingAngle goes to getHeadingAngleCommand as angle, the same path as setSteeringAngle.
     */
    override fun setHeadingAngle(
        address: String,
        headingAngle: Double
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SYSTEM_STATE,
            command = requestProcessor.getHeadingAngleCommand(
                angle = headingAngle
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.systemState
                    )
                )
            )
            .doOnError {
                logger.e("System State", it.localizedMessage)
            }

    /**
     * Same write path as the other system state setters, using the request from
     * getPropModeCommand.
     */
    override fun setPropMode(
        address: String,
        propMode: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SYSTEM_STATE,
            command = requestProcessor.getPropModeCommand(
                mode = propMode
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.systemState
                    )
                )
            )
            .doOnError {
                logger.e("System State", it.localizedMessage)
            }

    /**
     * propRpm is passed as value to getPropCommand.
     */
    override fun setProp(
        address: String,
        propRpm: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SYSTEM_STATE,
            command = requestProcessor.getPropCommand(
                value = propRpm
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.systemState
                    )
                )
            )
            .doOnError {
                logger.e("System State", it.localizedMessage)
            }

    /**
     * cruise is passed as value to getCruiseCommand.
     */
    override fun setCruise(
        address: String,
        cruise: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SYSTEM_STATE,
            command = requestProcessor.getCruiseCommand(
                value = cruise
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.systemState
                    )
                )
            )
            .doOnError {
                logger.e("System State", it.localizedMessage)
            }

    /**
     * waypoint is passed as value to getCurrentWaypointCommand.
     */
    override fun setCurrentWaypoint(
        address: String,
        waypoint: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SYSTEM_STATE,
            command = requestProcessor.getCurrentWaypointCommand(
                value = waypoint
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.systemState
                    )
                )
            )
            .doOnError {
                logger.e("System State", it.localizedMessage)
            }

    /**
     * Latitude and longitude go out through two separate calls and two separate writes. Nothing
     * here sends them together or orders them, so a caller that needs both in a set order chains
     * the two Completables.
     */
    override fun setAnchorGPSLat(
        address: String,
        latitude: Double
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SYSTEM_STATE,
            command = requestProcessor.getAnchorGPSLatCommand(
                lat = latitude
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.systemState
                    )
                )
            )
            .doOnError {
                logger.e("System State", it.localizedMessage)
            }

    /**
     * longitude is passed as lon, mirroring setAnchorGPSLat.
     */
    override fun setAnchorGPSLong(
        address: String,
        longitude: Double
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.SYSTEM_STATE,
            command = requestProcessor.getAnchorGPSLongCommand(
                lon = longitude
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.MotorService.serviceUUID,
                        GattProfile.MotorService.Characteristics.systemState
                    )
                )
            )
            .doOnError {
                logger.e("System State", it.localizedMessage)
            }

    // UpgradeService
    override fun getProposedStateForUpgradeService(address: String): Observable<MotorServiceResponse.UpgradeResult> =
        upgradeCommandFactory.create(UpgradeCommandFactory.Type.PROPOSED_STATE)
            .observeChanges(
                UpgradeServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.UpgradeService.serviceUUID,
                        GattProfile.UpgradeService.Characteristics.state
                    )
                )
            )
            .doOnError {
                // Logged under Upgrade. The error still ends the stream, and under startUpgrade it
                // goes on to upgradeErrorRelay.
                logger.e("Upgrade", it.localizedMessage)
            }
            .onErrorResumeNext {
                Observable.error(it)
            }
            .map {
                // Each state notification becomes an UpgradeResult whose state field chooses the
                // branch in startUpgrade.
                responseParser.parseUpgradeResultResponse(it.value)
            }

    /**
     * The upgrade starts as soon as this is called. The returned Disposable only stops listening
     * for state changes. The initiate, package and finish subscriptions are separate and keep
     * running if it is disposed. States other than the three handled below are ignored, and an error
     * on the state stream goes to the progress observers.
     */
    override fun startUpgrade(address: String, data: ByteArray): Disposable {

        // Built from the whole image before anything is sent; RequestProcessor derives the
        // initiate payload from data.
        val initiateUpgradeCommand =
            upgradeCommandFactory.create(
                UpgradeCommandFactory.Type.INITIATE_UPGRADE,
                requestProcessor.getInitiateUpgradeCommand(data)
            )

        // Built up front but executed only when a package write completes and leaves pending at
        // zero.
        val finishUpgradeCommand =
            upgradeCommandFactory.create(
                UpgradeCommandFactory.Type.FINISH_UPGRADE,
                requestProcessor.getFinishUpgradeCommand()
            )

        // The image is split once. The package count becomes the total in every progress value of
        // this upgrade.
        val upgradePackages = SWUPHelperImplementation.generatePackagesFromByteArray(data = data)

        // Subscribing here starts the state observation. Each state notification runs one branch
        // below, so the order of steps follows the order of states the device reports.
        return this.getProposedStateForUpgradeService(address)
            .subscribe({
                when (it.state) {
                    // Idle: writes the initiate command to the control characteristic. Progress is
                    // set only after that write succeeds. A failure is only logged, and the state
                    // observation keeps running.
                    UpgradeState.IDLE.value -> {
                        initiateUpgradeCommand
                            .execute(
                                UpgradeServiceRequest(
                                    address = address,
                                    characteristicPath = CharacteristicPath(
                                        GattProfile.UpgradeService.serviceUUID,
                                        GattProfile.UpgradeService.Characteristics.control
                                    )
                                )
                            )
                            .subscribe(
                                {
                                    // Example: an image split into 1200 packages gives sent 0,
                                    // pending 1200 and total 1200, with this state's result
                                    // attached.
                                    upgradeProgressRelay.accept(
                                        UpgradeProgress(
                                            sent = 0,
                                            pending = upgradePackages.size,
                                            total = upgradePackages.size,
                                            upgradeResult = it
                                        )
                                    )
                                },
                                {
                                    logger.e("Initiate upgrade failed", it)
                                }
                            )
                    }
                    // Ready for data: progress is reset to zero sent before the first write, so
                    // the increments below start from a known value. Every READY_FOR_DATA
                    // notification starts a new sending run over all packages.
                    UpgradeState.READY_FOR_DATA.value -> {
                        upgradeProgressRelay.accept(
                            UpgradeProgress(
                                sent = 0,
                                pending = upgradePackages.size,
                                total = upgradePackages.size,
                                upgradeResult = it
                            )
                        )
                        // Packages are subscribed on the io scheduler and written one at a time in
                        // list order. concatMapCompletable waits for each write to complete before
                        // starting the next.
                        Observable.fromIterable(upgradePackages)
                            .subscribeOn(Schedulers.io())
                            .concatMapCompletable { bytes ->
                                val currentPackageUpgradeCommand =
                                    upgradeCommandFactory.create(
                                        UpgradeCommandFactory.Type.START_UPGRADE,
                                        bytes
                                    )

                                // Each package goes to the data characteristic with
                                // WRITE_TYPE_DEFAULT, which in Android's GATT API is a write that
                                // expects a response from the device.
                                return@concatMapCompletable currentPackageUpgradeCommand
                                    .execute(
                                        UpgradeServiceRequest(
                                            address = address,
                                            characteristicPath = CharacteristicPath(
                                                GattProfile.UpgradeService.serviceUUID,
                                                GattProfile.UpgradeService.Characteristics.data
                                            )
                                        ),
                                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                                    )
                                    .doOnComplete {
                                        // The read of the current value and the accept of the
                                        // incremented one happen under this client's lock, so no
                                        // other holder of that lock can update the relay between
                                        // them.
                                        synchronized(this) {
                                            // Not null here, because this branch stored a value
                                            // before the first write.
                                            val progress = upgradeProgressRelay.value as UpgradeProgress
                                            // Moves one package from pending to sent. Example with
                                            // total 3: after the first write, 1 is sent and 2 are
                                            // pending; after the third, 3 are sent and 0 are
                                            // pending, which triggers the finish command.
                                            // upgradeResult is not passed, so the result carried
                                            // by the previous value is not copied over.
                                            upgradeProgressRelay.accept(
                                                UpgradeProgress(
                                                    sent = progress.sent + 1,
                                                    pending = progress.pending - 1,
                                                    total = upgradePackages.size
                                                )
                                            )
                                            val currentUpgradeProgress = upgradeProgressRelay.value
                                            // Logs only near the end or on every thousandth
                                            // package. Example with total 5000: it logs at sent
                                            // 1000, 2000, 3000 and 4000, then for every package
                                            // from sent 4981 on, once pending drops below 20.
                                            if (currentUpgradeProgress!!.pending < 20 || currentUpgradeProgress.sent % 1000 == 0) {
                                                Log.i(
                                                    "[SWU After package sent]",
                                                    "Sent: ${currentUpgradeProgress.sent} \n" +
                                                            "Pending: ${currentUpgradeProgress.pending} \n" +
                                                            "Total: ${currentUpgradeProgress.total}"
                                                )
                                            }
                                            // pending reaches zero only if every package write
                                            // completed, because failed writes are not counted. If
                                            // any write failed, this run never sends the finish
                                            // command.
                                            if (currentUpgradeProgress.pending == 0) {
                                                Log.i("[SWU Sending FinishUpgradeCommand]", " Sending finish command via bluetooth!")
                                                // The finish write is subscribed on its own and its
                                                // outcome is only logged, so its completion does not
                                                // hold up the package stream.
                                                finishUpgradeCommand.execute(
                                                    UpgradeServiceRequest(
                                                        address = address,
                                                        characteristicPath = CharacteristicPath(
                                                            GattProfile.UpgradeService.serviceUUID,
                                                            GattProfile.UpgradeService.Characteristics.control
                                                        )
                                                    )
                                                ).subscribe({
                                                    Log.i("[SWU FinishUpgradeCommand sent]", " The finished command was sent without errors!")
                                                }, {
                                                    Log.i("[SWU FinishUpgradeCommand sent]", " The finished command was sent with error: $it")
                                                    logger.e("Finish upgrade failed", it)
                                                })
                                            }
                                        }
                                    }
                                    .onErrorComplete { throwable ->
                                        logger.e("Could not write current package", throwable)
                                        // Returning true turns any write error into completion. A
                                        // failed package is logged and skipped, and concatMap
                                        // moves on to the next one.
                                        return@onErrorComplete true
                                    }
                            }
                            .subscribe(
                                {
                                    // Reached once every package has been attempted, including
                                    // runs where some writes failed and were skipped.
                                    Log.i("[Upgrade]", "Upgrade completed successfully!")
                                },
                                {
                                    // Reached only for errors outside the per-package writes,
                                    // because those writes turn their errors into completion
                                    // above.
                                    logger.e("Upgrade failed", it)
                                }
                            )
                    }
                    // Result of update: notifications on the control characteristic are turned off
                    // in the background, with the outcome ignored. The current counts are then
                    // republished with this result attached.
                    UpgradeState.RESULT_OF_UPDATE.value -> {
                        bleCore.disableNotifications(
                            address = address,
                            descriptorPath = DescriptorPath(
                                CharacteristicPath(
                                    GattProfile.UpgradeService.serviceUUID,
                                    GattProfile.UpgradeService.Characteristics.control
                                ),
                                GattProfile.configDescriptorUUID
                            )
                        )
                            .subscribe({}, {})
                        // This throws if RESULT_OF_UPDATE arrives before any progress was stored.
                        // RxJava then routes the exception to the error handler below, which ends
                        // the state observation and passes the exception to progress observers.
                        val progress = upgradeProgressRelay.value as UpgradeProgress
                        // Keeps sent, pending and total from the latest progress, so observers see
                        // the final counts together with the result.
                        upgradeProgressRelay.accept(
                            UpgradeProgress(
                                sent = progress.sent,
                                pending = progress.pending,
                                total = progress.total,
                                upgradeResult = it
                            )
                        )
                    }
                }
            }, {
                // An error from the state stream ends this subscription and is forwarded as an
                // error to every current getUpgradeProgress subscriber.
                upgradeErrorRelay.accept(it)
            })
    }

    /**
     * A new subscriber gets the latest progress at once, if there is one, and then every update,
     * until an upgrade's state stream errors.
     */
    override fun getUpgradeProgress(): Observable<UpgradeProgress> =
        upgradeProgressRelay.mergeWith(upgradeErrorRelay.flatMap { Observable.error<UpgradeProgress>(it) })

    // TestProfileService
    override fun changeTestProfile(
        address: String,
        testProfile: Int
    ): Completable =
        motorCommandFactory.create(
            type = MotorCommandFactory.Type.TEST_PROFILE,
            command = requestProcessor.getChangeTestProfileCommand(
                profile = testProfile
            )
        )
            .execute(
                MotorServiceRequest(
                    address = address,
                    characteristicPath = CharacteristicPath(
                        GattProfile.TestProfileService.serviceUUID,
                        GattProfile.TestProfileService.Characteristics.profile
                    )
                )
            )
            .doOnError {
                // Errors are printed to standard output rather than sent to the logger, and they
                // still fail the returned Completable.
                println(it.localizedMessage)
            }

    /**
     * Reports only success or failure; ignoreElement drops the MTU size the device granted.
     */
    override fun requestMTU(address: String, mtu: Int): Completable =
        bleCore
            .requestMtu(
                address = address,
                size = mtu
            )
            .ignoreElement()

    /**
     * Synchronous pass-through that returns BleCore's list of connected devices at the moment of
     * the call.
     */
    override fun getConnectedDevices(): List<BleDeviceModel> = bleCore.getConnectedDevices()
}
