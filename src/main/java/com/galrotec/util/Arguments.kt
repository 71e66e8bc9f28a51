/*
 * Defines a single object of string constants, nearly all of whose values equal their own property
 * names, giving other code one shared spelling for each text key. Because each is a const val in
 * an object, it is a compile-time constant and can be used in annotations and as a when-branch
 * label.
 */
package com.galrotec.util

/**
 * The constants hold no state and need no initialisation order; a renamed value changes every key
 * that refers to it, while a renamed property alone does not.
 */
object Arguments {
    const val currentTime = "currentTime"
    const val uploadResult = "uploadResult"
    const val isConnected = "isConnected"
    const val navigationPct = "navigationPct"
    const val hardwareVersion = "hardwareVersion"
    const val firmwareVersion = "firmwareVersion"
    const val softwareVersion = "softwareVersion"
    const val messageVersion = "messageVersion"
    const val state = "state"
    const val propMode = "propMode"
    const val propRPM = "propRPM"
    const val cruise = "cruise"
    const val headingActual = "headingActual"
    const val headingCommand = "headingCommand"
    const val steeringActual = "steeringActual"
    const val steeringCommand = "steeringCommand"
    const val steeringMode = "steeringMode"
    const val errorStatus = "errorStatus"
    const val status = "status"
    const val distanceToTarget = "distanceToTarget"
    const val percentComplete = "percentComplete"
    const val lightsBrightnessLevel = "lightsBrightnessLevel"
    const val directionalLight = "directionalLight"
    const val footPedalAngleOffset = "footPedalAngleOffset"
    const val audibleTones = "audibleTones"
    const val manufacturerName = "manufacturerName"
    const val deviceName = "deviceName"
    const val deviceModel = "deviceModel"
    const val deviceId = "deviceId"
    const val depth = "depth"
    const val batteryNominalVoltage = "batteryNominalVoltage"
    const val waterTemperature = "waterTemperature"
    const val autoPowerOn = "autoPowerOn"
    const val mode = "mode"
    const val autopilotMode = "autopilotMode"
    /**
     * The property names are shortened, but the values spell out Latitude and Longitude in full,
     * so text compared against these keys must use the long forms.
     */
    const val anchorGPSLat = "anchorGPSLatitude"
    const val anchorGPSLong = "anchorGPSLongitude"
    const val currentLatitude = "currentLatitude"
    const val currentLongitude = "currentLongitude"
    const val stowDirection = "stowDirection"
    const val currentWaypoint = "currentWaypoint"
    const val waypointCount = "waypointCount"
    const val serialNumber = "serialNumber"
    const val autoProp = "autoProp"
    const val percent = "percent"
    const val boatScale = "boatScale"
    const val bowOffset = "bowOffset"
    const val compassCalibration = "compassCalibration"
    const val speedOverGround = "speedOverGround"
    const val systemBatteryStatus = "systemBatteryStatus"
    /**
     * The value is "index", not the property name, so any map entry reached through this constant
     * is stored under index.
     */
    const val numberOfDevice = "index"
    const val programmableDevices = "programmableDevices"
    const val arrivalMode = "arrivalMode"
}
