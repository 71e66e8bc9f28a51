/*
 * Decodes nine bytes into a ProgrammableDevice holding twelve 6-bit values, a short and a long
 * value for each of six buttons. Each three-byte group packs four values, least-significant bits
 * first.
 */
package com.mellavan.tm.utils

import com.mellavan.tm.model.ProgrammableDevice

object ProgrammableDeviceClass : ProgrammableDeviceHelper {
    // Unpacks twelve 6-bit values from nine consecutive bytes.
    override fun createProgrammableDevice(byteArray: ByteArray, index: Int): ProgrammableDevice {
        // Requires index + 8 to be inside the array, or this read throws. toInt sign-extends
        // negative bytes, but each mask below keeps only the original eight bits.
        val byte0 = byteArray[index].toInt()
        val byte1 = byteArray[index + 1].toInt()
        val byte2 = byteArray[index + 2].toInt()
        val byte3 = byteArray[index + 3].toInt()
        val byte4 = byteArray[index + 4].toInt()
        val byte5 = byteArray[index + 5].toInt()
        val byte6 = byteArray[index + 6].toInt()
        val byte7 = byteArray[index + 7].toInt()
        val byte8 = byteArray[index + 8].toInt()
        // Example: byte0 0xC5 and byte1 0x0A give button1s 5 and button1l (10 shl 2) + 3 = 43.
        return ProgrammableDevice(
            button1s = byte0 and 63,
            button1l = (((byte1 and 15) shl 2) + ((byte0 and 192) shr 6)),
            button2s = (((byte2 and 3) shl 4) + ((byte1 and 240) shr 4)),
            button2l = (byte2 and 252) shr 2,
            button3s = byte3 and 63,
            button3l = (((byte4 and 15) shl 2) + ((byte3 and 192) shr 6)),
            button4s = (((byte5 and 3) shl 4) + ((byte4 and 240) shr 4)),
            button4l = (byte5 and 252) shr 2,
            button5s = byte6 and 63,
            button5l = (((byte7 and 15) shl 2) + ((byte6 and 192) shr 6)),
            button6s = (((byte8 and 3) shl 4) + ((byte7 and 240) shr 4)),
            button6l = (byte8 and 252) shr 2
        )
    }
}
