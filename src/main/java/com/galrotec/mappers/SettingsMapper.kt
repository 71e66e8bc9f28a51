package com.galrotec.mappers

import com.mellavan.tm.model.MotorServiceResponse
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap

fun MotorServiceResponse.Settings.toReadableMap(): ReadableMap =
  WritableNativeMap().apply {
    // messageVersion is always written; each optional setting only when non-null.
    putInt("messageVersion", messageVersion)
    boatScale?.let {
      putInt("boatScale", it.toInt())
    }
    bowOffset?.let {
      putInt("bowOffset", it.toInt())
    }
    arrivalMode?.let {
      putInt("arrivalMode", it.toInt())
    }
    compassCalibration?.let {
      putInt("compassCalibration", it.toInt())
    }
    autoPowerOn?.let {
      putInt("autoPowerOn", it.toInt())
    }
    footPedalAngleOffset?.let {
      putInt("footPedalAngleOffset", it.toInt())
    }
    autoProp?.let {
      putInt("autoProp", it.toInt())
    }
    batteryNominalVoltage?.let {
      putInt("batteryNominalVoltage", it.toInt())
    }
    audibleTones?.let {
      putInt("audibleTones", it.toInt())
    }
    stowDirection?.let {
      putInt("stowDirection", it.toInt())
    }
    // A map keyed by list position as a string ("0", "1", ...), not an array; an empty list still
    // writes an empty map.
    val devices = WritableNativeMap().apply {
      programmableDevices.forEachIndexed { index, it ->
        putMap(index.toString(), WritableNativeMap().apply {
          // Each entry carries the twelve button fields under their own names.
          putInt("button1s", it.button1s)
          putInt("button1l", it.button1l)
          putInt("button2s", it.button2s)
          putInt("button2l", it.button2l)
          putInt("button3s", it.button3s)
          putInt("button3l", it.button3l)
          putInt("button4s", it.button4s)
          putInt("button4l", it.button4l)
          putInt("button5s", it.button5s)
          putInt("button5l", it.button5l)
          putInt("button6s", it.button6s)
          putInt("button6l", it.button6l)
        })
      }
    }
    putMap("programmableDevices", devices)
    lightsBrightnessLevel?.let {
      putInt("lightsBrightnessLevel", it.toInt())
    }
    directionalLight?.let {
      putInt("directionalLight", it.toInt())
    }
    autopilotMode?.let {
      putInt("autopilotMode", it.toInt())
    }
  }

/**
 * Copies the Int array into a WritableNativeArray first.
 */
private fun WritableNativeMap.putArray(key: String, array: Array<Int>) {
  val childArray = WritableNativeArray()
  array.forEach {
    childArray.pushInt(it.toInt())
  }
  // Resolves to the library putArray because the argument is not an Array<Int>, so this does not
  // call itself.
  putArray(key, childArray)
}
