/*
 * Two listening processes: one covering all peripherals and one covering a single peripheral.
 */
package com.mellavan.tm.model

enum class PeripheralProcess {
    LISTENING_FOR_ALL, LISTENING_FOR_SINGLE
}
