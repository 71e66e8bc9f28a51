/*
 * Two peripheral request kinds, INFO and REMOVE, with no numeric codes attached.
 */
package com.mellavan.tm.model

enum class PeripheralRequestType {
    INFO, REMOVE
}
