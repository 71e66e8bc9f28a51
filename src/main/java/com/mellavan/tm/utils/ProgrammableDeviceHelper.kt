/*
 * Contract for building a ProgrammableDevice from bytes starting at an index.
 */
package com.mellavan.tm.utils

import com.mellavan.tm.model.ProgrammableDevice

interface ProgrammableDeviceHelper {
    fun createProgrammableDevice(byteArray: ByteArray, index: Int): ProgrammableDevice
}
