/*
 * Turns a settings response into a bridge map. messageVersion and programmableDevices are always
 * written. Every other setting is written only when it is not null.
 */
package com.galrotec.mappers

import com.mellavan.tm.model.MotorServiceResponse
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap

fun MotorServiceResponse.Settings.toReadableMap(): ReadableMap =
  WritableNativeMap().apply {
    putInt("messageVersion", messageVersion)
    // A null setting is left out rather than written as null, and the same holds for each optional
    // setting below.
    boatScale?.let {
      putInt("boatScale", it)
    }
    bowOffset?.let {
      putInt("bowOffset", it)
    }
    arrivalMode?.let {
      putInt("arrivalMode", it)
    }
    compassCalibration?.let {
      putInt("compassCalibration", it)
    }
    autoPowerOn?.let {
      putInt("autoPowerOn", it)
    }
    footPedalAngleOffset?.let {
      putInt("footPedalAngleOffset", it)
    }
    autoProp?.let {
      putInt("autoProp", it)
    }
    batteryNominalVoltage?.let {
      putInt("batteryNominalVoltage", it)
    }
    audibleTones?.let {
      putInt("audibleTones", it)
    }
    stowDirection?.let {
      putInt("stowDirection", it)
    }
    // Devices are keyed by list position as strings, so two devices give keys "0" and "1". Each
    // holds twelve ints, one "s" and one "l" for each of buttons 1 to 6.
    val devices = WritableNativeMap().apply {
      programmableDevices.forEachIndexed { index, it ->
        putMap(index.toString(), WritableNativeMap().apply {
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
    // Written even when the list is empty, which gives an empty map.
    putMap("programmableDevices", devices)
    lightsBrightnessLevel?.let {
      putInt("lightsBrightnessLevel", it)
    }
    directionalLight?.let {
      putInt("directionalLight", it)
    }
    autopilotMode?.let {
      putInt("autopilotMode", it)
    }
  }

/**
 * Copies each element of an Int array, in order, into a new native array and stores it under key.
 * The inner putArray call takes a WritableNativeArray, so it goes to the map's own putArray and
 * not back into this function.
 */
private fun WritableNativeMap.putArray(key: String, array: Array<Int>) {
  val childArray = WritableNativeArray()
  array.forEach {
    childArray.pushInt(it)
  }
  putArray(key, childArray)
}
