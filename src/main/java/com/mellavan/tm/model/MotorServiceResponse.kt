/*
 * Models decoded replies from a motor service as a sealed hierarchy of immutable data classes, so
 * a `when` over MotorServiceResponse can cover SystemState, CustomData, Settings and Peripheral
 * exhaustively without an else branch. Each of those four offers iterator(), which flattens its
 * fields into an ordered list of label/value pairs for generic display. Absent optional values
 * stay in that list as null entries rather than being dropped. UpgradeResult is nested here but
 * does not extend the sealed class, so it never appears in such a `when`.
 */
package com.mellavan.tm.model

sealed class MotorServiceResponse {
    /**
     * Every field except messageVersion, errorStatus and systemBatteryStatus defaults to null, so
     * a decoder can build this from a partial message; the two lists must always be supplied,
     * though they may be empty.
     */
    data class SystemState(
        val messageVersion: Int,
        val mode: Int? = null,
        val steeringCommand: Int? = null,
        val steeringActual: Int? = null,
        val headingCommand: Int? = null,
        val headingActual: Int? = null,
        val propMode: Int? = null,
        val propRPM: Int? = null,
        val cruise: Number? = null,
        val waypointCount: Int? = null,
        val currentWaypoint: Int? = null,
        val anchorGPSLat: Number? = null,
        val anchorGPSLong: Number? = null,
        val percentComplete: Int? = null,
        val steeringMode: Int? = null,
        val errorStatus: List<Int>,
        val systemBatteryStatus: List<Int>,
        val navigationPct: Int? = null,
        val distanceToTarget: Int? = null
    ) : MotorServiceResponse() {
        /**
         * Despite its name this returns a new List, not an Iterator, rebuilt on each call. It has
         * 19 entries in constructor order, and each list field goes in as one value rather than
         * being expanded.
         */
        fun iterator(): List<Pair<String, Any?>> {
            return listOf(
                Pair("Message Version", messageVersion),
                Pair("Mode", mode),
                Pair("Steering Command", steeringCommand),
                Pair("Steering Actual", steeringActual),
                Pair("Heading Command", headingCommand),
                Pair("Heading Actual", headingActual),
                Pair("Prop Mode", propMode),
                Pair("Prop RPM", propRPM),
                Pair("Cruise", cruise),
                Pair("Waypoint Count", waypointCount),
                Pair("Current Waypoint", currentWaypoint),
                Pair("Anchor GPS Lat", anchorGPSLat),
                Pair("Anchor GPS Long", anchorGPSLong),
                Pair("Percent Complete", percentComplete),
                Pair("Steering Mode", steeringMode),
                Pair("Error", errorStatus),
                Pair("System battery status", systemBatteryStatus),
                Pair("Navigatio percentage complete", navigationPct),
                Pair("Distance to target", distanceToTarget)
            )
        }
    }

    data class CustomData(
        val messageVersion: Int,
        val currentLatitude: Number? = null,
        val currentLongitude: Number? = null,
        val currentTime: Number? = null,
        val speedOverGround: Number? = null,
        val depth: Number? = null,
        val waterTemperature: Number? = null
    ) : MotorServiceResponse() {
        /**
         * Seven entries, one per field, in constructor order, with nulls kept.
         */
        fun iterator(): List<Pair<String, Any?>> {
            return listOf(
                Pair("Message Version", messageVersion),
                Pair("Current Latitude", currentLatitude),
                Pair("Current Longitude", currentLongitude),
                Pair("Current Time", currentTime),
                Pair("Speed Over Ground", speedOverGround),
                Pair("Depth", depth),
                Pair("Water Temperature", waterTemperature)
            )
        }
    }

    /**
     * Only messageVersion and programmableDevices are required; every other setting may be missing
     * and then reads as null.
     */
    data class Settings(
        val messageVersion: Int,
        val boatScale: Int? = null,
        val bowOffset: Int? = null,
        val arrivalMode: Int? = null,
        val compassCalibration: Int? = null,
        val autoPowerOn: Int? = null,
        val footPedalAngleOffset: Int? = null,
        val autoProp: Int? = null,
        val restoreDefaults: Int? = null,
        val batteryNominalVoltage: Int? = null,
        val audibleTones: Int? = null,
        val stowDirection: Int? = null,
        val programmableDevices: List<ProgrammableDevice>,
        val lightsBrightnessLevel: Int? = null,
        val directionalLight: Int? = null,
        val autopilotMode: Int? = null
    ) : MotorServiceResponse() {
        /**
         * Sixteen entries in constructor order. Some labels are shorter than their field, for
         * example autoPowerOn is shown as "Auto Power".
         */
        fun iterator(): List<Pair<String, Any?>> {
            return listOf(
                Pair("Message Version", messageVersion),
                Pair("Boat Scale", boatScale),
                Pair("Bow Offset", bowOffset),
                Pair("Arrival Mode", arrivalMode),
                Pair("Compass Calibration", compassCalibration),
                Pair("Auto Power", autoPowerOn),
                Pair("Foot Pedal", footPedalAngleOffset),
                Pair("Auto Prop", autoProp),
                Pair("Restore defaults", restoreDefaults),
                Pair("Battery Nominal Voltage", batteryNominalVoltage),
                Pair("Audible Tones", audibleTones),
                Pair("Stow Direction", stowDirection),
                Pair("Programmable devices", programmableDevices),
                Pair("Lights Brightness Level", lightsBrightnessLevel),
                Pair("Directional Light", directionalLight),
                Pair("Autopilot mode", autopilotMode)
            )
        }
    }

    /**
     * Unlike the other responses, every field here is required and non-null, so a Peripheral can
     * only be built once all identity strings are known.
     */
    data class Peripheral(
        val messageVersion: Int,
        val numberOfDevice: Int,
        val status: Int,
        val serialNumber: String,
        val softwareVersion: String,
        val firmwareVersion: String,
        val hardwareVersion: String,
        val deviceModel: String,
        val manufacturerName: String
    ) : MotorServiceResponse() {
        /**
         * Status is placed last, so this list order differs from the constructor order and from
         * the componentN order that destructuring uses.
         */
        fun iterator(): List<Pair<String, Any?>> {
            return listOf(
                Pair("Message Version", messageVersion),
                Pair("Device Number", numberOfDevice),
                Pair("Serial Number", serialNumber),
                Pair("Software Version", softwareVersion),
                Pair("Firmware Version", firmwareVersion),
                Pair("Hardware Version", hardwareVersion),
                Pair("Device Model", deviceModel),
                Pair("Manufacturer", manufacturerName),
                Pair("Status", status)
            )
        }
    }

    /**
     * Not a MotorServiceResponse subtype. Because result defaults to null, a value can be built
     * from version and state alone, before any result is known.
     */
    data class UpgradeResult(
        val version: Int,
        val state: Int,
        val result: Int? = null
    )
}
