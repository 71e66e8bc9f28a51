/*
 * Checks a command's raw bytes against per-kind field ranges before MotorCommandImplementation
 * writes them. Single bytes are read with toInt, which sign-extends, so the byte 0xFF arrives as
 * -1; this is why many checks accept -1 as an extra value. Checks run in a fixed order, and the
 * first failure is returned as an invalid ValidationMessage. Programmable buttons in SETTINGS are
 * checked but never cause a failure. Kinds without a branch, and PERIPHERALS or SETTINGS arrays
 * that pass, fall through to a final valid message.
 */
package com.mellavan.tm.command.motorservice

import android.util.Log

import com.mellavan.tm.utils.ProgrammableDeviceClass

import java.nio.ByteBuffer
import java.nio.ByteOrder

internal class MotorCommandValidatorImplementation(
    private val value: ByteArray?,
    private val type: MotorCommandFactory.Type
) : MotorCommandValidator {

    /**
     * Returns null when a button value is accepted, meaning 0 through 63 or -1, and an invalid
     * message otherwise; for example, 64 or -2 each produce a message.
     */
    private fun validateButton(value: Int): ValidationMessage? {
        return if (value in 0x0..0x3F || value == -1 || value == 0x3F) {
            null
        } else ValidationMessage(
            field = "Programmable button function",
            value = value,
            valid = false
        )
    }

    override fun validate(): ValidationMessage {
        // A null array is always reported invalid, with null field and value, so execute returns
        // an error Completable instead of writing.
        if (null == value) {
            return ValidationMessage(
                field = null,
                value = null,
                valid = false
            )
        }

        when (type) {
            MotorCommandFactory.Type.PERIPHERALS -> {
                // Needs at least two bytes. value[1] must be 0 or 1, and any other byte, such as 2
                // or -1, is rejected.
                if (value[1] !in 0..1)
                return ValidationMessage(
                    field = "Individual peripheral",
                    value = value[0].toInt(),
                    valid = false
                )
            }
            // Needs at least 15 bytes because index 14 is read; a shorter array throws
            // ArrayIndexOutOfBoundsException instead of returning a message.
            MotorCommandFactory.Type.SYSTEM_STATE -> {
                val mode = value[1].toInt()
                val validModes = listOf(0x06,0x0C)
                // Bytes 2 and 3 form a little-endian signed 16-bit value. For example, 0x10, 0x0F
                // gives 0x0F10 = 3856, which is inside -4000..4000, while 0xFF, 0x7F gives 0x7FFF,
                // which is accepted by its own case below.
                val steeringCommand = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put(value.copyOfRange(2, 4)).getShort(0)
                // Bytes 6 and 7 decode the same way. 0x10, 0x0E gives 3600, the largest in range;
                // 0x11, 0x0E gives 3601 and fails; and 0xFF, 0xFF gives -1 as a short, which
                // equals 0xFFFF.toShort() and is accepted.
                val headingCommand = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put(value.copyOfRange(6, 8)).getShort(0)
                // Bytes 4, 5, 8, 9 and 13 are not examined by any check in this branch.
                val propMode = value[10].toInt()
                val cruise = value[11].toInt()
                val waypointCount = value[12].toInt()
                val currentWaypoint = value[14].toInt()


                if (steeringCommand !in -4000..4000 && steeringCommand != 0x7FFF.toShort())
                    return ValidationMessage(
                        field = "Steering angle",
                        value = steeringCommand,
                        valid = false
                    )

                if (headingCommand !in 0..3600 && headingCommand != 0xFFFF.toShort())
                    return ValidationMessage(
                        field = "Heading angle",
                        value = headingCommand,
                        valid = false
                    )

                // Only 0x06, 0x0C or -1 pass. Any other mode byte, such as 0x00, is rejected even
                // after the steering and heading checks before it have passed.
                if (validModes.firstOrNull { it == mode } == null && mode != -1)
                    return ValidationMessage(
                        field = "Mode",
                        value = mode,
                        valid = false
                    )
                if (propMode !in 0..255 && propMode != -1)
                    return ValidationMessage(
                        field = "PropMode",
                        value = propMode,
                        valid = false
                    )
                // Accepts -100 through 100 and 127; for example, 101 or -101 returns the invalid
                // message.
                if (cruise !in -100..100 && cruise != 127)
                    return ValidationMessage(
                        field = "Prop",
                        value = cruise,
                        valid = false
                    )
                if (waypointCount !in 0..255 && waypointCount != -1)
                    return ValidationMessage(
                        field = "Cruise",
                        value = waypointCount,
                        valid = false
                    )
                if (currentWaypoint !in 0..255 && currentWaypoint != -1)
                    return ValidationMessage(
                        field = "Current waypoint",
                        value = currentWaypoint,
                        valid = false
                    )
                // This valid result carries an empty field and 0 rather than nulls. execute looks
                // only at valid, so either form lets the write proceed.
                return ValidationMessage(
                    field = "",
                    value = 0,
                    valid = true
                )
            }
            // Needs at least 60 bytes because index 59 is read. programmableDevices copies bytes
            // 12 through 56, 45 bytes in all.
            MotorCommandFactory.Type.SETTINGS -> {
                val boatScale = value[1].toInt()
                val bowOffset = value[2].toInt()
                val arrivalMode = value[3].toInt()
                val compassCalibration = value[4].toInt()
                val autoPowerOn = value[5].toInt()
                val footPedalAngleOffset = value[6].toInt()
                val autoProp = value[7].toInt()
                val restoreDefaults = value[8].toInt()
                val batteryNominalVoltage = value[9].toInt()
                val audibleTones = value[10].toInt()
                val stowDirection = value[11].toInt()
                val programmableDevices = value.copyOfRange(12, 57)
                val lightsBrightnessLevel = value[57].toInt()
                val directionalLight = value[58].toInt()
                val autopilotMode = value[59].toInt()

                // Accepts -5..5 or 127. A 6 is rejected, and so is the byte 0xFF, since it reads
                // as -1.
                if (boatScale !in -5..5 && boatScale != 0x7F)
                    return ValidationMessage(
                        field = "Boat scale",
                        value = boatScale,
                        valid = false
                    )
                // Accepts -90..90 and 124..127; for instance, 91 or -91 fails while 0x7C passes.
                if (bowOffset !in -90..90 && bowOffset !in 0x7C..0x7F)
                    return ValidationMessage(
                        field = "Bow offset",
                        value = bowOffset,
                        valid = false
                    )
                if (arrivalMode !in 0..3 && arrivalMode != 0xFF && arrivalMode != -1)
                    return ValidationMessage(
                        field = "Arrival mode",
                        value = arrivalMode,
                        valid = false
                    )
                // Only 1 or -1 pass here, so 0 is rejected, unlike in the neighbouring checks that
                // accept it.
                if (compassCalibration != -1 && compassCalibration != 0x01 && compassCalibration != 0xFF)
                    return ValidationMessage(
                        field = "Compass calibration",
                        value = compassCalibration,
                        valid = false
                    )
                if (autoPowerOn !in 0..1 && autoPowerOn != 0xFF && autoPowerOn != -1)
                    return ValidationMessage(
                        field = "Auto power",
                        value = autoPowerOn,
                        valid = false
                    )
                // Accepts 0..10 and 124..127, so a negative offset such as -1 fails even though
                // the byte is 0xFF.
                if (footPedalAngleOffset !in 0..10 && footPedalAngleOffset !in 0x7C..0x7F)
                    return ValidationMessage(
                        field = "Foot pedal angle offset",
                        value = footPedalAngleOffset,
                        valid = false
                    )
                if (autoProp !in 0..1 && autoProp != 0xFF && autoProp != -1)
                    return ValidationMessage(
                        field = "Auto prop",
                        value = autoProp,
                        valid = false
                    )
                if (restoreDefaults !in 0..5 && restoreDefaults != 0xFF && restoreDefaults != -1)
                    return ValidationMessage(
                        field = "Restore defaults",
                        value = restoreDefaults,
                        valid = false
                    )
                if (batteryNominalVoltage !in 0..1 && batteryNominalVoltage != 0xFF && batteryNominalVoltage != -1)
                    return ValidationMessage(
                        field = "Battery nominal voltage",
                        value = batteryNominalVoltage,
                        valid = false
                    )
                if (audibleTones !in 0..3 && audibleTones != 0xFF && audibleTones != -1)
                    return ValidationMessage(
                        field = "Audible tones",
                        value = audibleTones,
                        valid = false
                    )
                if (stowDirection !in 0..3 && stowDirection != 0xFF && stowDirection != -1)
                    return ValidationMessage(
                        field = "Stow direction",
                        value = stowDirection,
                        valid = false
                    )
                // Each programmable device occupies 9 bytes; invalid buttons are only logged
                for (bindex in programmableDevices.indices step 9) {
                    // Walks offsets 0, 9, 18, 27 and 36 of the 45-byte slice, passing each offset
                    // to ProgrammableDeviceClass.createProgrammableDevice.
                    val device =
                        ProgrammableDeviceClass.createProgrammableDevice(programmableDevices, bindex)
                    val deviceButtonsMessage = mutableListOf<ValidationMessage?>()
                    val buttons = listOf(
                        device.button1s,
                        device.button1l,
                        device.button2s,
                        device.button2l,
                        device.button3s,
                        device.button3l,
                        device.button4s,
                        device.button4l,
                        device.button5s,
                        device.button5l,
                        device.button6s,
                        device.button6l,
                    )

                    // Each button adds exactly one entry, so deviceButtonsMessage[index] is the
                    // result for the current button. The list is rebuilt for every device and is
                    // never returned.
                    buttons.forEachIndexed { index, button ->
                        deviceButtonsMessage.add(validateButton(button))
                        if (deviceButtonsMessage[index] != null)
                            Log.e("Programmable button out of range", "The value of one of the programmable buttons is not between 0 and 63")
                    }
                }
                // These checks run only after every device has been walked, so a bad button never
                // stops a later field from being reported.
                if (lightsBrightnessLevel !in 0x0..0x02 && lightsBrightnessLevel != 0xFF && lightsBrightnessLevel != -1)
                    return ValidationMessage(
                        field = "Lights brightness level",
                        value = lightsBrightnessLevel,
                        valid = false
                    )
                if (directionalLight !in 0x0..0x02 && directionalLight != 0xFF && directionalLight != -1)
                    return ValidationMessage(
                        field = "Directional light",
                        value = directionalLight,
                        valid = false
                    )
                // Accepts 0, 1 or -1. A SETTINGS array that passes this check reaches the valid
                // message below.
                if (autopilotMode !in 0x0..0x01 && autopilotMode != 0xFF && autopilotMode != -1)
                    return ValidationMessage(
                        field = "Autopilot mode",
                        value = autopilotMode,
                        valid = false
                    )
            }
            else -> Unit
        }
        // Reached by PERIPHERALS and SETTINGS arrays that pass, and by TEST_PROFILE or
        // CUSTOM_DATA, which are reported valid without any byte being read.
        return ValidationMessage(
            field = null,
            value = null,
            valid = true
        )
    }

}
