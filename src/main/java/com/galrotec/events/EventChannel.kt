/*
 * Channel names for events, one constant per kind of change. Listeners match on the string values,
 * so renaming a value breaks them, while renaming a constant only affects Kotlin code.
 */
package com.galrotec.events

object EventChannel {
  const val ON_DEVICE_LIST_CHANGED = "onDeviceListChanged"
  /**
   * The value says "DeviceConnectedState" although the constant says CONNECTION_STATE, so search
   * for the string when tracing listeners.
   */
  const val ON_CONNECTION_STATE_CHANGED = "onDeviceConnectedStateChanged"
  const val ON_BLUETOOTH_STATE_CHANGED = "onBluetoothStateChanged"
  const val ON_UPGRADE_PROGRESS_CHANGED = "onUpgradeProgressChanged"
  const val ON_PERIPHERAL_STATUS_CHANGED = "onPeripheralStatusChanged"
  const val ON_PERIPHERALS_RECEIVED = "onPeripheralsReceived"
  const val ON_UPGRADE_STATE_CHANGED = "onUpgradeStateChanged"
  const val ON_RETRIEVE_DEVICE_LIST_CHANGED = "onRetrieveDeviceListChanged"
  const val ON_CUSTOM_DATA_MESSAGES_CHANGED = "onCustomDataMessagesChanged"
  const val ON_SETTINGS_CHANGED = "onSettingsChanged"
  const val ON_CONTROL_MESSAGE_CHANGED = "onControlMessageChanged"
}
