/*
 * Declares the inverse of `RequestProcessor`: one method per response kind, turning raw bytes from
 * the motor service into typed `MotorServiceResponse` variants.
 */
package com.mellavan.tm

import com.mellavan.tm.model.MotorServiceResponse

interface ResponseParser {
    fun parseSettingsResponse(byteArray: ByteArray) : MotorServiceResponse.Settings
    fun parsePeripheralsInformationResponse(byteArray: ByteArray) : MotorServiceResponse.Peripheral
    fun parseSystemStateResponse(byteArray: ByteArray) : MotorServiceResponse.SystemState
    fun parseUpgradeResultResponse(byteArray: ByteArray) : MotorServiceResponse.UpgradeResult
    fun parseCustomDataResponse(byteArray: ByteArray) : MotorServiceResponse.CustomData
}
