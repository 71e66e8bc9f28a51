/*
 * Declares the builders that turn one setting or motor-state value into a byte payload, plus two
 * helpers that give each builder its starting buffer. Settings builders start from the 60-byte
 * buffer and system-state builders from the 36-byte buffer. Both buffers are little-endian and
 * pre-filled from a template in `MotorServiceRequest`, so a builder only overwrites the bytes of
 * the field it sets. Because of this, every call starts from a fresh copy of the template.
 */
package com.mellavan.tm

import com.mellavan.tm.model.MotorServiceRequest
import java.nio.ByteBuffer
import java.nio.ByteOrder

interface RequestProcessor {
    fun getAutoPowerOnCommand(on: Int): ByteArray
    fun getArrivalModeCommand(mode: Int): ByteArray
    fun getAudibleTonesCommand(mode: Int): ByteArray
    fun getAutoPropCommand(on: Int): ByteArray
    fun getCompassCalibrationCommand(status: Int): ByteArray
    fun getStowDirectionCommand(direction: Int): ByteArray
    fun getRestoreDefaultsCommand(value: Int): ByteArray
    fun getBatteryNominalVoltageCommand(correspondingValue: Int): ByteArray
    fun getBowOffsetCommand(offset: Int): ByteArray
    fun getBoatScaleCommand(scale: Int): ByteArray
    fun getFootPedalAngleOffsetCommand(offset: Int): ByteArray
    fun getProgrammableButtonFunctionCommand(peripheral: Int, button: Int, function: Int): ByteArray
    fun getLightsBrightnessLevelCommand(level: Int): ByteArray
    fun getDirectionalLightCommand(direction: Int): ByteArray
    fun getAutopilotModeCommand(mode: Int): ByteArray
    fun getCurrentSystemStateCommand(mode: Int): ByteArray
    fun getSteeringAngleCommand(angle: Double): ByteArray
    fun getHeadingAngleCommand(angle: Double): ByteArray
    fun getPropModeCommand(mode: Int): ByteArray
    fun getPropCommand(value: Int): ByteArray
    fun getCruiseCommand(value: Int): ByteArray
    fun getCurrentWaypointCommand(value: Int): ByteArray
    fun getAnchorGPSLatCommand(lat: Double): ByteArray
    fun getAnchorGPSLongCommand(lon: Double): ByteArray
    fun getInitiateUpgradeCommand(data: ByteArray): ByteArray
    fun getFinishUpgradeCommand(): ByteArray
    fun getChangeTestProfileCommand(profile: Int): ByteArray
    fun getIndividualPeripheralRequestCommand(peripheral: Int, requestType: Int): ByteArray
}

fun getByteBufferForSettingsCommand(): ByteBuffer {
    // The relative put advances the position past the template, so implementations write with
    // absolute-index puts. They return `array()`, the whole backing array, whatever the position
    // is.
    val byteBuffer = ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN)
    // filling with default values for avoiding changing other settings.
    byteBuffer.put(MotorServiceRequest.noChangeSettingsCommand)
    return byteBuffer
}

fun getByteBufferForSystemStateCommand(): ByteBuffer {
    // Same pattern as the settings buffer. Only the size and the template differ.
    val byteBuffer = ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN)
    // filling with default values for avoiding changing other system state.
    byteBuffer.put(MotorServiceRequest.noChangeSystemStateCommand)
    return byteBuffer
}
