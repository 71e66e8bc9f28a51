/*
 * Describes, for each response kind, where every named field sits in a response byte array: its
 * start offset, how many bytes it spans, whether it is signed, and for some fields a
 * multiplication factor. get selects the table with an exhaustive when over the enum, so adding a
 * Type constant will not compile until a branch is written here. Each call builds a fresh map with
 * mapOf, which keeps entries in the order written, so iteration follows the field order of the
 * message.
 */
package com.mellavan.tm.command.motorservice

/**
 * Holds no state; the tables are rebuilt from literals on every call.
 */
internal class ResponseSpecsFactoryImplementation : ResponseSpecsFactory {

    /**
     * In every table, fields are laid end to end with no gaps or overlaps: each startAddress
     * equals the previous startAddress plus its bytesCount. A table's total length is therefore
     * the last field's start plus its count.
     */
    override fun get(type: ResponseSpecsFactory.Type): Map<String, ValueSpecs> {
        return when (type) {
            // SETTINGS spans 60 bytes, indexes 0 to 59, the same indexes
            // MotorCommandValidatorImplementation reads for SETTINGS. The 45-byte
            // programmableDevices field starts at 12 and ends at 56, so lightsBrightnessLevel
            // starts at 57. boatScale, bowOffset and footPedalAngleOffset are the only signed
            // fields; every other byte, including messageVersion at 0, is unsigned and has no
            // factor.
            ResponseSpecsFactory.Type.SETTINGS -> {
                mapOf(
                    "messageVersion" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 0,
                        signed = false
                    ),
                    "boatScale" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 1,
                        signed = true
                    ),
                    "bowOffset" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 2,
                        signed = true
                    ),
                    "arrivalMode" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 3,
                        signed = false
                    ),
                    "compassCalibration" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 4,
                        signed = false
                    ),
                    "autoPowerOn" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 5,
                        signed = false
                    ),
                    "footPedalAngleOffset" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 6,
                        signed = true
                    ),
                    "autoProp" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 7,
                        signed = false
                    ),
                    "restoreDefaults" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 8,
                        signed = false
                    ),
                    "batteryNominalVoltage" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 9,
                        signed = false
                    ),
                    "audibleTones" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 10,
                        signed = false
                    ),
                    "stowDirection" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 11,
                        signed = false
                    ),
                    "programmableDevices" to ValueSpecs(
                        bytesCount = 45,
                        startAddress = 12,
                        signed = false
                    ),
                    "lightsBrightnessLevel" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 57,
                        signed = false
                    ),
                    "directionalLight" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 58,
                        signed = false
                    ),
                    "autopilotMode" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 59,
                        signed = false
                    ),
                )
            }
            // SYSTEM_STATE spans 36 bytes: the last field, distanceToTarget, starts at 34 and
            // takes 2. Two-byte fields sit at 2, 4, 6, 8 and 34, and four-byte fields at 15, 19,
            // 25 and 29. steeringCommand and steeringActual are signed while headingCommand and
            // headingActual are unsigned, and all four carry factor 0.1; a raw 3600 times 0.1 is
            // 360.0. mode, propRPM and steeringMode are the signed one-byte fields.
            ResponseSpecsFactory.Type.SYSTEM_STATE -> {
                // cruise is one unsigned byte with factor 0.02, so a raw 250 times 0.02 is 5.0.
                // anchorGPSLat and anchorGPSLong are signed four-byte fields with factor
                // 0.0000001, so a raw 473000000 gives 47.3. error and systemBatteryStatus are four
                // unsigned bytes without a factor.
                mapOf(
                    "messageVersion" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 0,
                        signed = false
                    ),
                    "mode" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 1,
                        signed = true
                    ),
                    "steeringCommand" to ValueSpecs(
                        bytesCount = 2,
                        startAddress = 2,
                        multiplicationFactor = 0.1,
                        signed = true
                    ),
                    "steeringActual" to ValueSpecs(
                        bytesCount = 2,
                        startAddress = 4,
                        multiplicationFactor = 0.1,
                        signed = true
                    ),
                    "headingCommand" to ValueSpecs(
                        bytesCount = 2,
                        startAddress = 6,
                        multiplicationFactor = 0.1,
                        signed = false
                    ),
                    "headingActual" to ValueSpecs(
                        bytesCount = 2,
                        startAddress = 8,
                        multiplicationFactor = 0.1,
                        signed = false
                    ),
                    "propMode" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 10,
                        signed = false
                    ),
                    "propRPM" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 11,
                        signed = true
                    ),
                    "cruise" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 12,
                        multiplicationFactor = 0.02,
                        signed = false
                    ),
                    "waypointCount" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 13,
                        signed = false
                    ),
                    "currentWaypoint" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 14,
                        signed = false
                    ),
                    "anchorGPSLat" to ValueSpecs(
                        bytesCount = 4,
                        startAddress = 15,
                        multiplicationFactor = 0.0000001,
                        signed = true
                    ),
                    "anchorGPSLong" to ValueSpecs(
                        bytesCount = 4,
                        startAddress = 19,
                        multiplicationFactor = 0.0000001,
                        signed = true
                    ),
                    "percentComplete" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 23,
                        signed = false
                    ),
                    "steeringMode" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 24,
                        signed = true
                    ),
                    "error" to ValueSpecs(
                        bytesCount = 4,
                        startAddress = 25,
                        signed = false
                    ),
                    "systemBatteryStatus" to ValueSpecs(
                        bytesCount = 4,
                        startAddress = 29,
                        signed = false
                    ),
                    "navigationPct" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 33,
                        signed = false
                    ),
                    "distanceToTarget" to ValueSpecs(
                        bytesCount = 2,
                        startAddress = 34,
                        signed = false
                    ),
                )
            }
            // CUSTOM_DATA spans 21 bytes and ends with waterTemperature at 19 and 20. Only
            // currentLat and currentLong are signed, each four bytes with factor 0.0000001, the
            // same pairing as the anchor fields in SYSTEM_STATE; a raw -1225000000 times that
            // factor is -122.5.
            ResponseSpecsFactory.Type.CUSTOM_DATA -> {
                // speedOverGround and waterTemperature take two bytes with factor 0.01, so a raw
                // 1850 gives 18.5. depth takes four bytes with 0.01, and currentTime takes four
                // with 0.0001.
                mapOf(
                    "messageVersion" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 0,
                        signed = false
                    ),
                    "currentLat" to ValueSpecs(
                        bytesCount = 4,
                        startAddress = 1,
                        multiplicationFactor = 0.0000001,
                        signed = true
                    ),
                    "currentLong" to ValueSpecs(
                        bytesCount = 4,
                        startAddress = 5,
                        multiplicationFactor = 0.0000001,
                        signed = true
                    ),
                    "currentTime" to ValueSpecs(
                        bytesCount = 4,
                        startAddress = 9,
                        multiplicationFactor = 0.0001,
                        signed = false
                    ),
                    "speedOverGround" to ValueSpecs(
                        bytesCount = 2,
                        startAddress = 13,
                        multiplicationFactor = 0.01,
                        signed = false
                    ),
                    "depth" to ValueSpecs(
                        bytesCount = 4,
                        startAddress = 15,
                        multiplicationFactor = 0.01,
                        signed = false
                    ),
                    "waterTemperature" to ValueSpecs(
                        bytesCount = 2,
                        startAddress = 19,
                        multiplicationFactor = 0.01,
                        signed = false
                    )
                )
            }
            // UPGRADE_STATE spans 7 bytes, and its first key is version rather than the
            // messageVersion used by the other three tables. Every field is unsigned and none has
            // a factor; calculatedChecksum is the only two-byte field, at offsets 5 and 6.
            ResponseSpecsFactory.Type.UPGRADE_STATE -> {
                mapOf(
                    "version" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 0,
                        signed = false
                    ),
                    "state" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 1,
                        signed = false
                    ),
                    "length" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 2,
                        signed = false
                    ),
                    "checksumIsCorrect" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 3,
                        signed = false
                    ),
                    "imageIsValid" to ValueSpecs(
                        bytesCount = 1,
                        startAddress = 4,
                        signed = false
                    ),
                    "calculatedChecksum" to ValueSpecs(
                        bytesCount = 2,
                        startAddress = 5,
                        signed = false
                    ),
                )
            }
        }
    }
}
