/*
 * Builds motor command payloads by patching fixed byte offsets in a template buffer. Settings and
 * system-state commands start from the shared template buffers and change one field each. Some
 * fields take their bit position or scaling factor from the settings or system-state specs in
 * `ResponseSpecsFactory`. Upgrade, test-profile and peripheral-request commands are built from
 * scratch in small buffers. Every builder prints its result through `debugPrintingByteArray`
 * before returning the backing array.
 */
package com.mellavan.tm

import com.mellavan.tm.command.motorservice.ResponseSpecsFactory
import com.mellavan.tm.utils.SWUPHelperImplementation
import java.nio.ByteBuffer
import java.nio.ByteOrder

class RequestProcessorImplementation(private val responseSpecsFactory: ResponseSpecsFactory) : RequestProcessor {

    /**
     * Dumps the whole backing array to stdout, first as hex and then as 8-bit binary. Every
     * builder calls it, so each command built is printed once.
     */
    private fun debugPrintingByteArray(msg: String, byteBuffer: ByteBuffer) {
        println(msg)
        println("Setting programmable device with Bytes:")
        for (b in byteBuffer.array()) {
            print(String.format("%02X ", b))
        }
        println()
        println()
        println("Setting programmable device with Bits:")
        for (b in byteBuffer.array()) {
            // Masking with 0xFF stops negative bytes from printing as 32 sign-extended bits.
            // Padding with '0' keeps every byte at 8 digits, e.g. 5 prints as 00000101.
            print(String.format("%8s", Integer.toBinaryString(b.toInt() and 0xFF)).replace(' ', '0') + ", ")
        }
        println()
    }

    override fun getAutoPowerOnCommand(on: Int): ByteArray {
        val byteBuffer = getByteBufferForSettingsCommand()
        // Each single-byte setter writes at a fixed index with `toByte`, which keeps only the low
        // 8 bits. For example, 300 (0x12C) is sent as 44 (0x2C), so callers must keep values
        // within one byte.
        byteBuffer.put(5, on.toByte())

        debugPrintingByteArray("getAutoPowerOnCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getArrivalModeCommand(mode: Int): ByteArray {
        val byteBuffer = getByteBufferForSettingsCommand()
        byteBuffer.put(3, mode.toByte())

        debugPrintingByteArray("getArrivalModeCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getAudibleTonesCommand(mode: Int): ByteArray {
        val byteBuffer = getByteBufferForSettingsCommand()
        byteBuffer.put(10, mode.toByte())

        debugPrintingByteArray("getAudibleTonesCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getAutoPropCommand(on: Int): ByteArray {
        val byteBuffer = getByteBufferForSettingsCommand()
        byteBuffer.put(7, on.toByte())

        debugPrintingByteArray("getAutoPropCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getCompassCalibrationCommand(status: Int): ByteArray {
        val byteBuffer = getByteBufferForSettingsCommand()
        byteBuffer.put(4, status.toByte())

        debugPrintingByteArray("getCompassCalibrationCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getStowDirectionCommand(direction: Int): ByteArray {
        val byteBuffer = getByteBufferForSettingsCommand()
        byteBuffer.put(11, direction.toByte())

        debugPrintingByteArray("getStowDirectionCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getRestoreDefaultsCommand(value: Int): ByteArray {
        val byteBuffer = getByteBufferForSettingsCommand()
        byteBuffer.put(8, value.toByte())

        debugPrintingByteArray("getRestoreDefaultsCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getBatteryNominalVoltageCommand(correspondingValue: Int): ByteArray {
        val byteBuffer = getByteBufferForSettingsCommand()
        byteBuffer.put(9, correspondingValue.toByte())

        debugPrintingByteArray("getBatteryNominalVoltageCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getBowOffsetCommand(offset: Int): ByteArray {
        val byteBuffer = getByteBufferForSettingsCommand()
        byteBuffer.put(2, offset.toByte())

        debugPrintingByteArray("getBowOffsetCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getBoatScaleCommand(scale: Int): ByteArray {
        val byteBuffer = getByteBufferForSettingsCommand()
        byteBuffer.put(1, scale.toByte())

        debugPrintingByteArray("getBoatScaleCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getFootPedalAngleOffsetCommand(offset: Int): ByteArray {
        val byteBuffer = getByteBufferForSettingsCommand()
        byteBuffer.put(6, offset.toByte())

        debugPrintingByteArray("getFootPedalAngleOffsetCommand", byteBuffer)

        return byteBuffer.array()
    }

    /**
     * Returns the bits most significant first. For example, 0x05 gives [0,0,0,0,0,1,0,1].
     */
    fun byteToBits(b: Byte): IntArray {
        val result = IntArray(8)
        for (i in 0..7) {
            result[7 - i] = b.toInt() shr i and 1
        }
        return result
    }

    /**
     * Inverse of `byteToBits`: element 0 becomes bit 7. So [0,0,0,0,0,1,0,1] gives 0x05.
     */
    fun bitsToByte(bits: IntArray): Byte {
        var acc = 0
        for (i in bits.indices) {
            acc = acc or (bits[i] shl (7 - i))
        }
        return acc.toByte()
    }

    /**
     * Each peripheral occupies 9 bytes (72 bits) starting at the spec's `startAddress`. Each of
     * its 12 buttons has a 6-bit function field, packed from the least significant bit of each
     * byte upward.
     */
    override fun getProgrammableButtonFunctionCommand(peripheral: Int, button: Int, function: Int): ByteArray {
        val byteBuffer = getByteBufferForSettingsCommand()

        val position = responseSpecsFactory
            .get(ResponseSpecsFactory.Type.SETTINGS)
            .get("programmableDevices")?.startAddress

        // Out-of-range input returns the unmodified template. The same happens when the spec has
        // no `programmableDevices` entry and `position` is null.
        if (peripheral < 0 || peripheral > 4 || button < 0 || button > 11 || function < 0 || function > 63) {
            debugPrintingByteArray("Invalid getProgrammableButtonFunctionCommand", byteBuffer)
            return byteBuffer.array()
        }

        if (position != null) {
            // Since the peripheral block starts on a byte boundary, `bitOffset` is `(button*6)%8`,
            // which is only ever 0, 6, 4 or 2. Example: peripheral 1, button 1 gives `byteIndex =
            // position+9` and `bitOffset = 6`.
            val bitIndex = (position + peripheral * 9) * 8 + button * 6
            val byteIndex = bitIndex / 8
            val bitOffset = bitIndex % 8

            val mask = (0x3F shl bitOffset).inv() // position und length nehmen, um die verwendeten Bits zu maskieren
            val maskedFunction = function shl bitOffset //Nach links verschieben, für die Daten die an den Nötigen stellen liegen

            // Bits outside the field come from the inverted mask, so they are written as 1, not
            // copied from the template. The field bits carry the function value.
            val updatedMaskByte = (mask and 0xFF) or (maskedFunction and 0xFF)
            val nextMaskByte = (mask shr 8 and 0xFF) or (maskedFunction shr 8 and 0xFF)

            byteBuffer.put(byteIndex, updatedMaskByte.toByte())
            // A 6-bit field starting at offset 4 or 6 runs into the next byte. With offset 6, the
            // low 2 function bits land in bits 6-7 here, and the high 4 go to bits 0-3 of the next
            // byte.
            if (bitOffset > 2) {
                byteBuffer.put(byteIndex + 1, nextMaskByte.toByte())
            }
        }

        debugPrintingByteArray("getProgrammableButtonFunctionCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getLightsBrightnessLevelCommand(level: Int): ByteArray {
        val byteBuffer = getByteBufferForSettingsCommand()
        // Indices 57-59 are the last three bytes of the 60-byte settings buffer.
        byteBuffer.put(57, level.toByte())

        debugPrintingByteArray("getLightsBrightnessLevelCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getDirectionalLightCommand(direction: Int): ByteArray {
        val byteBuffer = getByteBufferForSettingsCommand()
        byteBuffer.put(58, direction.toByte())

        debugPrintingByteArray("getDirectionalLightCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getAutopilotModeCommand(mode: Int): ByteArray {
        val byteBuffer = getByteBufferForSettingsCommand()
        byteBuffer.put(59, mode.toByte())

        debugPrintingByteArray("getAutopilotModeCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getCurrentSystemStateCommand(mode: Int): ByteArray {
        val byteBuffer = getByteBufferForSystemStateCommand()
        // System-state setters also write one truncated byte at a fixed index of the 36-byte
        // template.
        byteBuffer.put(1, mode.toByte())

        debugPrintingByteArray("getCurrentSystemStateCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getSteeringAngleCommand(angle: Double): ByteArray {
        val byteBuffer = getByteBufferForSystemStateCommand()

        // The `!!` throws if the spec lacks this key. The same holds for the other scaled commands
        // below.
        val scalingFactor = responseSpecsFactory
            .get(ResponseSpecsFactory.Type.SYSTEM_STATE)
            .get("steeringCommand")?.multiplicationFactor!!

        // The angle is divided by the spec factor and truncated toward zero. It is then written as
        // a signed 16-bit little-endian value at bytes 2-3. Example: 12.5 with factor 0.5 gives
        // 25. `toShort` keeps only the low 16 bits of larger results.
        byteBuffer.putShort(2, (angle/scalingFactor).toInt().toShort())

        debugPrintingByteArray("getSteeringAngleCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getHeadingAngleCommand(angle: Double): ByteArray {
        val byteBuffer = getByteBufferForSystemStateCommand()

        val scalingFactor = responseSpecsFactory
            .get(ResponseSpecsFactory.Type.SYSTEM_STATE)
            .get("headingCommand")?.multiplicationFactor!!

        // `toUInt` turns negative or NaN quotients into 0, so negative headings are sent as 0.
        // `toShort` keeps the low 16 bits, so raw values 32768-65535 keep their bit pattern even
        // though the Short is negative. The result is written at bytes 6-7.
        byteBuffer.putShort(6, (angle/scalingFactor).toUInt().toShort())

        debugPrintingByteArray("getHeadingAngleCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getPropModeCommand(mode: Int): ByteArray {
        val byteBuffer = getByteBufferForSystemStateCommand()
        byteBuffer.put(10, mode.toByte())

        debugPrintingByteArray("getPropModeCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getPropCommand(value: Int): ByteArray {
        val byteBuffer = getByteBufferForSystemStateCommand()
        byteBuffer.put(11, value.toByte())

        debugPrintingByteArray("getPropCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getCruiseCommand(value: Int): ByteArray {
        val byteBuffer = getByteBufferForSystemStateCommand()
        byteBuffer.put(12, value.toByte())

        debugPrintingByteArray("getCruiseCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getCurrentWaypointCommand(value: Int): ByteArray {
        val byteBuffer = getByteBufferForSystemStateCommand()
        byteBuffer.put(14, value.toByte())

        debugPrintingByteArray("getCurrentWaypointCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getAnchorGPSLatCommand(lat: Double): ByteArray {
        val byteBuffer = getByteBufferForSystemStateCommand()

        val scalingFactor = responseSpecsFactory
            .get(ResponseSpecsFactory.Type.SYSTEM_STATE)
            .get("anchorGPSLat")?.multiplicationFactor!!

        // Writes four little-endian bytes at indices 15-18. `Double.toInt` truncates and clamps
        // the quotient to the Int range.
        byteBuffer.putInt(15, (lat/scalingFactor).toInt())

        debugPrintingByteArray("getAnchorGPSLatCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getAnchorGPSLongCommand(lon: Double): ByteArray {
        val byteBuffer = getByteBufferForSystemStateCommand()

        val scalingFactor = responseSpecsFactory
            .get(ResponseSpecsFactory.Type.SYSTEM_STATE)
            .get("anchorGPSLong")?.multiplicationFactor!!

        // Four little-endian bytes go to indices 19-22, after the latitude.
        byteBuffer.putInt(19, (lon/scalingFactor).toInt())

        debugPrintingByteArray("getAnchorGPSLongCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getInitiateUpgradeCommand(data: ByteArray): ByteArray {
        // Nine bytes are filled by relative puts in order: three fixed header bytes, the low 16
        // bits of the S-record checksum, then the 4-byte size. 3+2+4 fills the buffer exactly, so
        // adding a field needs a larger allocation.
        val byteBuffer = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN)
        val sRecordInfo = SWUPHelperImplementation.getSRecordInfo(data)
        byteBuffer.put(0x00.toByte())
        byteBuffer.put(0x01.toByte())
        byteBuffer.put(0x06.toByte())
        byteBuffer.putShort((sRecordInfo.checksum and 0xFFFF).toShort())
        byteBuffer.putInt(sRecordInfo.size)

        debugPrintingByteArray("getInitiateUpgradeCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getFinishUpgradeCommand(): ByteArray {
        // A fixed 3-byte payload with no parameters.
        val byteBuffer = ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN)
        byteBuffer.put(0x00.toByte())
        byteBuffer.put(0x03.toByte())
        byteBuffer.put(0x00.toByte())

        debugPrintingByteArray("getFinishUpgradeCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getChangeTestProfileCommand(profile: Int): ByteArray {
        // The payload is just the profile number truncated to one byte.
        val byteBuffer = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN)
        byteBuffer.put(profile.toByte())

        debugPrintingByteArray("getChangeTestProfileCommand", byteBuffer)

        return byteBuffer.array()
    }

    override fun getIndividualPeripheralRequestCommand(peripheral: Int, requestType: Int): ByteArray {
        // The request type comes before the peripheral on the wire, the reverse of the parameter
        // order.
        val byteBuffer = ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN)
        byteBuffer.put(0x00.toByte())
        byteBuffer.put(requestType.toByte())
        byteBuffer.put(peripheral.toByte())

        debugPrintingByteArray("getIndividualPeripheralRequestCommand", byteBuffer)

        return byteBuffer.array()
    }
}
