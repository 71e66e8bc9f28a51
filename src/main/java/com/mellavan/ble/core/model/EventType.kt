/*
 * Distinguishes the two BLE server-push kinds: notifications and indications.
 */
package com.mellavan.ble.core.model

enum class EventType {
    NOTIFICATION,
    INDICATION
}
