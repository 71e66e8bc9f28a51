/*
 * Each code is a distinct numeric string from "0" to "16". Callers rely on the string value, so
 * changing a value changes what the receiver of a rejection sees.
 */
package com.galrotec.events

/**
 * Sent as strings to promise.reject.
 */
object ErrorCodes {
  const val UNKNOWN_ERROR = "0"
  const val BLUETOOTH_OFF = "1"
  const val BLUETOOTH_NOT_SUPPORTED = "2"
  const val BLUETOOTH_UNAUTHORIZED = "3"
  const val LOCATION_UNATHORIZED = "4"
  const val LOCATION_OFF = "5"
  const val DEVICE_DISCONNECTED = "6"
  const val INVALID_DEVICE = "7"
  const val CONNECTION_ERROR = "8"
  const val PROTOCOL_ERROR = "9"
  const val INVALID_COMMAND_RESPONSE = "10"
  const val INVALID_PARAMETER = "11"
  const val TIMEOUT_ERROR = "12"
  const val INVALID_STATE = "13"
  const val DEVICE_NOT_FOUND = "14"
  /**
   * Used by WriteUpgradeTask when the device already has a start-upgrade entry.
   */
  const val UPGRADE_IN_PROGRESS = "15"
  const val SETUP_ERROR = "16"
}
