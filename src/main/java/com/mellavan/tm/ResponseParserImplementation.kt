/*
 * Turns raw motor-service response byte arrays into MotorServiceResponse objects. For most
 * response types a method asks the injected ResponseSpecsFactory for a map of named ValueSpecs and
 * reads each field through the parse extension functions, so byte positions come from the specs
 * rather than from this class. The peripherals response is the exception: it is read by fixed byte
 * offsets plus NUL-separated text. Several fields are read twice, first raw and then, unless the
 * raw value equals a fixed all-ones or maximum pattern, again with a scaling factor. Three methods
 * print the input as hex and binary to standard output before building their result.
 */
package com.mellavan.tm

import com.mellavan.tm.command.motorservice.ResponseSpecsFactory
import com.mellavan.tm.command.motorservice.ValueSpecs
import com.mellavan.tm.model.MotorServiceResponse
import com.mellavan.tm.model.ProgrammableDevice
import com.mellavan.tm.model.UpgradeResult
import com.mellavan.tm.model.UpgradeState
import com.mellavan.tm.utils.ProgrammableDeviceClass
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.BitSet

/**
 * Holds no state besides the factory, so each parse call depends only on its input array and the
 * specs map fetched for that call.
 */
class ResponseParserImplementation(
    private val responseSpecsFactory: ResponseSpecsFactory,
) :
    ResponseParser {

    /**
     * Dumps the buffer's whole backing array, regardless of its position or limit, as hex and then
     * as 8-bit binary; a buffer without an accessible array makes array() throw.
     */
    private fun debugPrintingByteArray(msg: String, byteBuffer: ByteBuffer) {
        println(msg)
        println("ResponseParserImplementation with Bytes:")
        byteBuffer.array().forEach { b ->
            print(String.format("%02X ", b))
        }
        println()
        println()
        println("ResponseParserImplementation with Bits:")
        byteBuffer.array().forEach { b ->
            val s = String.format("%8s", Integer.toBinaryString(b.toInt() and 0xFF))
            // %8s pads with spaces on the left, so 5 gives "     101", which becomes "00000101"
            // here.
            print(s.replace(' ', '0') + ", ")
        }
        println()
    }

    /**
     * Every spec lookup uses !!, so a key missing from the CUSTOM_DATA map throws
     * NullPointerException. The raw values are read first so each field can be checked before the
     * scaled read.
     */
    override fun parseCustomDataResponse(byteArray: ByteArray): MotorServiceResponse.CustomData {
        val specsMap = responseSpecsFactory.get(ResponseSpecsFactory.Type.CUSTOM_DATA)
        val messageVersion: Int =
            byteArray.parseValueAsInt(specsMap["messageVersion"]!!)
        val currentLatRaw: Int =
            byteArray.parseValueAsInt(specsMap["currentLat"]!!)
        val currentLongRaw: Int =
            byteArray.parseValueAsInt(specsMap["currentLong"]!!)
        val depthRaw: Long = byteArray.parseValueAsLong(specsMap["depth"]!!)
        val speedOverGroundRaw: Int =
            byteArray.parseValueAsInt(specsMap["speedOverGround"]!!)
        val waterTemperatureRaw: Int =
            byteArray.parseValueAsInt(specsMap["waterTemperature"]!!)
        val currentTimeRaw: Long =
            byteArray.parseValueAsLong(specsMap["currentTime"]!!)

        debugPrintingByteArray("parseCustomDataResponse", byteArray)

        // Each field below follows the same rule: if the raw value equals the listed pattern, the
        // unscaled Int or Long is returned; otherwise the field is re-read as a scaled Double.
        // That is why the declared type is Number.
        val currentLat: Number = when {
            currentLatRaw != 0x7FFFFFFF -> byteArray.parseValueAsDoubleWithScalingFactor(
                specsMap["currentLat"]!!
            )
            else -> currentLatRaw
        }
        val currentLong: Number = when {
            currentLongRaw != 0x7FFFFFFF -> byteArray.parseValueAsDoubleWithScalingFactor(
                specsMap["currentLong"]!!
            )
            else -> currentLongRaw
        }
        val currentTime: Number = when {
            // depth and currentTime are read as Long, so they are compared with 0xFFFFFFFFL; an
            // Int read could never equal that value.
            currentTimeRaw != 0xFFFFFFFFL -> byteArray.parseValueAsDoubleWithScalingFactor(
                specsMap["currentTime"]!!
            )
            else -> currentTimeRaw
        }

        val speedOverGround: Number = when {
            speedOverGroundRaw != 0xFFFF -> byteArray.parseValueAsDoubleWithScalingFactor(
                specsMap["speedOverGround"]!!,
            )
            else -> speedOverGroundRaw
        }

        val depth: Number = when {
            depthRaw != 0xFFFFFFFFL -> byteArray.parseValueAsDoubleWithScalingFactor(
                specsMap["depth"]!!
            )
            else -> depthRaw
        }

        val waterTemperature: Number = when {
            waterTemperatureRaw != 0xFFFF -> byteArray.parseValueAsDoubleWithScalingFactor(
                specsMap["waterTemperature"]!!,
            )
            else -> waterTemperatureRaw
        }

        return MotorServiceResponse.CustomData(
            messageVersion = messageVersion,
            currentLatitude = currentLat,
            currentLongitude = currentLong,
            currentTime = currentTime,
            speedOverGround = speedOverGround,
            depth = depth,
            waterTemperature = waterTemperature,
        )
    }

    /**
     * Each field is read independently by its key, so the order of these reads has no effect on
     * the result. A missing key throws NullPointerException.
     */
    override fun parseSettingsResponse(byteArray: ByteArray): MotorServiceResponse.Settings {
        val specsMap = responseSpecsFactory.get(ResponseSpecsFactory.Type.SETTINGS)
        val messageVersion: Int = byteArray.parseValueAsInt(specsMap["messageVersion"]!!)
        val boatScale: Int = byteArray.parseValueAsInt(specsMap["boatScale"]!!)
        val bowOffset: Int = byteArray.parseValueAsInt(specsMap["bowOffset"]!!)
        val arrivalMode: Int = byteArray.parseValueAsInt(specsMap["arrivalMode"]!!)
        val compassCalibration: Int = byteArray.parseValueAsInt(specsMap["compassCalibration"]!!)
        val autoPowerOn: Int = byteArray.parseValueAsInt(specsMap["autoPowerOn"]!!)
        val footPedalAngleOffset: Int =
            byteArray.parseValueAsInt(specsMap["footPedalAngleOffset"]!!)
        val restoreDefaults: Int = byteArray.parseValueAsInt(specsMap["restoreDefaults"]!!)
        val batteryNominalVoltage: Int =
            byteArray.parseValueAsInt(specsMap["batteryNominalVoltage"]!!)
        val autoProp: Int = byteArray.parseValueAsInt(specsMap["autoProp"]!!)
        val audibleTones: Int = byteArray.parseValueAsInt(specsMap["audibleTones"]!!)
        val stowDirection: Int = byteArray.parseValueAsInt(specsMap["stowDirection"]!!)
        // Only startAddress of this spec is used; the device count and stride below are fixed in
        // this method.
        val valueSpecs: ValueSpecs = specsMap["programmableDevices"]!!
        // Each device starts 9 bytes after the previous one. For example, startAddress 20 gives
        // offsets 20, 29, 38, 47 and 56.
        val programmableDevices = mutableListOf<ProgrammableDevice>()
        // Five devices of 9 bytes each
        repeat(5) { i ->
            programmableDevices.add(
                ProgrammableDeviceClass.createProgrammableDevice(byteArray, valueSpecs.startAddress + i * 9)
            )
        }
        val lightsBrightnessLevel: Int =
            byteArray.parseValueAsInt(specsMap["lightsBrightnessLevel"]!!)
        val directionalLight: Int = byteArray.parseValueAsInt(specsMap["directionalLight"]!!)
        val autopilotMode: Int = byteArray.parseValueAsInt(specsMap["autopilotMode"]!!)

        return MotorServiceResponse.Settings(
            messageVersion = messageVersion,
            boatScale = boatScale,
            bowOffset = bowOffset,
            arrivalMode = arrivalMode,
            compassCalibration = compassCalibration,
            autoPowerOn = autoPowerOn,
            footPedalAngleOffset = footPedalAngleOffset,
            autoProp = autoProp,
            restoreDefaults = restoreDefaults,
            batteryNominalVoltage = batteryNominalVoltage,
            audibleTones = audibleTones,
            stowDirection = stowDirection,
            programmableDevices = programmableDevices,
            lightsBrightnessLevel = lightsBrightnessLevel,
            directionalLight = directionalLight,
            autopilotMode = autopilotMode
        )
    }

    override fun parsePeripheralsInformationResponse(byteArray: ByteArray): MotorServiceResponse.Peripheral {
        // Byte.toInt() sign-extends, so a byte of 0x80 gives -128 in any of these three fields.
        val messageVersion = byteArray[0].toInt()
        val numberOfDevice = byteArray[1].toInt()
        val status = byteArray[2].toInt()
        // The text after the first three bytes holds NUL-separated fields in a fixed order: serial
        // number, software, firmware and hardware versions, model, manufacturer. Fields that are
        // absent become "", and an array shorter than 3 bytes throws at byteArray[0..2].
        val text = String(byteArray.sliceArray(3 until byteArray.size), Charsets.UTF_8).split('\u0000')
        return MotorServiceResponse.Peripheral(
            messageVersion = messageVersion,
            numberOfDevice = numberOfDevice,
            status = status,
            serialNumber = text.getOrElse(0) { "" },
            softwareVersion = text.getOrElse(1) { "" },
            firmwareVersion = text.getOrElse(2) { "" },
            hardwareVersion = text.getOrElse(3) { "" },
            deviceModel = text.getOrElse(4) { "" },
            manufacturerName = text.getOrElse(5) { "" },
        )
    }

    /**
     * Raw values are read here, and the scaled re-reads happen inline in the constructor call at
     * the end, using the same pattern checks as the custom data parser.
     */
    override fun parseSystemStateResponse(byteArray: ByteArray): MotorServiceResponse.SystemState {
        val specsMap = responseSpecsFactory.get(ResponseSpecsFactory.Type.SYSTEM_STATE)
        val messageVersion: Int = byteArray.parseValueAsInt(specsMap["messageVersion"]!!)
        val mode: Int = byteArray.parseValueAsInt(specsMap["mode"]!!)
        val steeringCommandRaw: Int =
            byteArray.parseValueAsInt(specsMap["steeringCommand"]!!)
        val steeringActualRaw: Int =
            byteArray.parseValueAsInt(specsMap["steeringActual"]!!)
        val headingCommandRaw: Int =
            byteArray.parseValueAsInt(specsMap["headingCommand"]!!)
        val headingActualRaw: Int =
            byteArray.parseValueAsInt(specsMap["headingActual"]!!)
        val propMode: Int = byteArray.parseValueAsInt(specsMap["propMode"]!!)
        val propRpm: Int = byteArray.parseValueAsInt(specsMap["propRPM"]!!)
        val cruiseRaw: Int = byteArray.parseValueAsInt(specsMap["cruise"]!!)
        val waypointCount: Int =
            byteArray.parseValueAsInt(specsMap["waypointCount"]!!)
        val currentWaypoint: Int =
            byteArray.parseValueAsInt(specsMap["currentWaypoint"]!!)
        val anchorGpsLatRaw: Int =
            byteArray.parseValueAsInt(specsMap["anchorGPSLat"]!!)
        val anchorGpsLongRaw: Int =
            byteArray.parseValueAsInt(specsMap["anchorGPSLong"]!!)
        val percentComplete: Int =
            byteArray.parseValueAsInt(specsMap["percentComplete"]!!)
        val steeringMode: Int = byteArray.parseValueAsInt(specsMap["steeringMode"]!!)
        val errorSpecs: ValueSpecs = specsMap["error"]!!
        val bodyArray =
            byteArray.sliceArray(errorSpecs.startAddress until errorSpecs.startAddress + errorSpecs.bytesCount)
        // Reading .int needs at least 4 bytes in the slice, otherwise it throws
        // BufferUnderflowException. Bytes 05 00 00 00 give 5.
        val systemError = ByteBuffer.wrap(bodyArray).order(ByteOrder.LITTLE_ENDIAN).int
        val systemBatterySpecs: ValueSpecs = specsMap["systemBatteryStatus"]!!
        val systemBatteryArray =
            byteArray.sliceArray(systemBatterySpecs.startAddress until systemBatterySpecs.startAddress + systemBatterySpecs.bytesCount)
        // put throws BufferOverflowException if the slice is longer than 4 bytes; a shorter slice
        // leaves the rest of the buffer unset.
        val batteryBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(systemBatteryArray)
        val navigationPct: Int =
            byteArray.parseValueAsInt(specsMap["navigationPct"]!!)
        val distanceToTarget: Int =
            byteArray.parseValueAsInt(specsMap["distanceToTarget"]!!)

        // Indices of the error bits that are set
        val systemErrorBits: MutableList<Int> = mutableListOf()
        // The `and 1` isolates a single bit, so bit 31 is reported even when systemError is
        // negative and shr carries the sign. For example, 5 yields [0, 2].
        for (bitError in 0 until 32) {
            if ((systemError shr bitError) and 1 == 1) systemErrorBits.add(bitError)
        }
        // After put, the position sits at the end of the written bytes. flip sets the limit there
        // and resets the position to 0, so BitSet.valueOf reads exactly those bytes instead of an
        // empty remainder.
        batteryBuffer.flip()
        // Battery status is split into 4-bit values
        val batteryBits = BitSet.valueOf(batteryBuffer)
        val batteryStatus = mutableListOf<Int>()
        // BitSet.valueOf numbers bits from the low bit of the first byte, so byte 0x21 gives
        // nibbles 1 then 2. The list always has 8 entries, and missing bits count as 0.
        for (i in 0 until 32 step 4) {
            var nibble = 0
            for (j in 0 until 4) {
                if(batteryBits.get(i+j)) nibble+= (1 shl j)
            }
            batteryStatus.add(nibble)
        }

        debugPrintingByteArray("parseSystemStateResponse", byteArray)

        // The patterns differ per field: 0x7FFF for steering, 0xFFFF for heading, 0xFF for cruise
        // and 0x7FFFFFFF for the anchor coordinates. The matching raw value is passed through
        // unscaled; otherwise it is re-read with scaling, as Int for steering and heading and as
        // Double for the others.
        return MotorServiceResponse.SystemState(
            messageVersion = messageVersion,
            mode = mode,
            steeringCommand = if (steeringCommandRaw == 0x7FFF) steeringCommandRaw else byteArray.parseValueAsIntWithScalingFactor(specsMap["steeringCommand"]!!),
            steeringActual = if (steeringActualRaw == 0x7FFF) steeringActualRaw else byteArray.parseValueAsIntWithScalingFactor(specsMap["steeringActual"]!!),
            headingCommand = if (headingCommandRaw == 0xFFFF) headingCommandRaw else byteArray.parseValueAsIntWithScalingFactor(specsMap["headingCommand"]!!),
            headingActual = if (headingActualRaw == 0xFFFF) headingActualRaw else byteArray.parseValueAsIntWithScalingFactor(specsMap["headingActual"]!!),
            propMode = propMode,
            propRPM = propRpm,
            cruise = if (cruiseRaw == 0xFF) cruiseRaw else byteArray.parseValueAsDoubleWithScalingFactor(specsMap["cruise"]!!),
            waypointCount = waypointCount,
            currentWaypoint = currentWaypoint,
            anchorGPSLat = if (anchorGpsLatRaw == 0x7FFFFFFF) anchorGpsLatRaw else byteArray.parseValueAsDoubleWithScalingFactor(
                specsMap["anchorGPSLat"]!!),
            anchorGPSLong = if(anchorGpsLongRaw == 0x7FFFFFFF) anchorGpsLongRaw else byteArray.parseValueAsDoubleWithScalingFactor(
                specsMap["anchorGPSLong"]!!),
            percentComplete = percentComplete,
            steeringMode = steeringMode,
            errorStatus = systemErrorBits,
            systemBatteryStatus = batteryStatus,
            navigationPct = navigationPct,
            distanceToTarget = distanceToTarget,
        )
    }

    /**
     * Same output as the ByteBuffer overload without the buffer indirection. The parse methods
     * pass ByteArray, so they call this one.
     */
    private fun debugPrintingByteArray(msg: String, byteArray: ByteArray) {
        println(msg)
        println("Bytes:")
        byteArray.forEach { b ->
            print(String.format("%02X ", b))
        }
        println()
        println()
        println("Bits:")
        byteArray.forEach { b ->
            val s = String.format("%8s", Integer.toBinaryString(b.toInt() and 0xFF))
            print(s.replace(' ', '0') + ", ")
        }
        println()
    }

    /**
     * All fields are read through the scaled Int parser. The pass/fail value is derived from
     * checksumIsCorrect and imageIsValid by UpgradeResult.fromInt.
     */
    override fun parseUpgradeResultResponse(byteArray: ByteArray): MotorServiceResponse.UpgradeResult {
        val specsMap = responseSpecsFactory.get(ResponseSpecsFactory.Type.UPGRADE_STATE)

        val version = byteArray.parseValueAsIntWithScalingFactor(specsMap["version"]!!)
        byteArray.parseValueAsIntWithScalingFactor(specsMap["length"]!!)
        val state: Int = byteArray.parseValueAsIntWithScalingFactor(specsMap["state"]!!)
        val checksumIsCorrect: Int = byteArray.parseValueAsIntWithScalingFactor(specsMap["checksumIsCorrect"]!!)
        val imageIsValid: Int = byteArray.parseValueAsIntWithScalingFactor(specsMap["imageIsValid"]!!)
        byteArray.parseValueAsIntWithScalingFactor(specsMap["calculatedChecksum"]!!)

        val upgradeResult = UpgradeResult.fromInt(checksumIsCorrect, imageIsValid).value

        debugPrintingByteArray("parseUpgradeResultResponse", byteArray)

        // result is non-null only when state matches UpgradeState.RESULT_OF_UPDATE's value; for
        // any other state the computed upgradeResult is dropped and result is null.
        return MotorServiceResponse.UpgradeResult(
            version = version,
            state = state,
            result = if(state == UpgradeState.RESULT_OF_UPDATE.value) upgradeResult else null
        )
    }
}
