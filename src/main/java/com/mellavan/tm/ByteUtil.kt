/*
 * Decodes a little-endian integer of 1, 2 or 4 bytes from the start of a byte array. The signed
 * flag chooses sign or zero extension, and the Float and Double forms multiply the value by
 * scalingFactor. Any other size throws IllegalArgumentException.
 */
package com.mellavan.tm

import java.nio.ByteBuffer
import java.nio.ByteOrder

object ByteUtil {
    /**
     * Reads at absolute index 0, so bytes past valueSize are ignored and a shorter array throws.
     * Example: [0xFF] with size 1 gives 255 unsigned and -1 signed.
     */
    fun getIntFrom(byteArray: ByteArray, valueSize: Int, signed: Boolean = false): Int {
        val buffer = ByteBuffer.wrap(byteArray)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        return when (valueSize) {
            1 -> {
                if (signed) buffer[0].toInt() else (buffer[0].toInt() and 0xFF)
            }
            2 -> {
                if (signed) buffer.getShort(0).toInt() else (buffer.getShort(0).toInt() and 0xFFFF)
            }
            4 -> {
                if (signed) buffer.getInt(0) else (buffer.getInt(0).toLong() and 0xFFFFFFFFL).toInt()
            }
            else -> throw IllegalArgumentException("Unsupported value size $valueSize")
        }
    }

    fun getLongFrom(byteArray: ByteArray, valueSize: Int, signed: Boolean = false): Long {
        // Copies into an 8-byte buffer, so input longer than 8 bytes throws
        // BufferOverflowException. The later little-endian order only affects the reads: [0x34,
        // 0x12] with size 2 gives 4660.
        val buffer = ByteBuffer.allocate(8).put(byteArray)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        return when (valueSize) {
            1 -> {
                if (signed) buffer[0].toLong() else (buffer[0].toLong() and 0xFF)
            }
            2 -> {
                if (signed) buffer.getShort(0).toLong() else (buffer.getShort(0).toLong() and 0xFFFF)
            }
            4 -> {
                if (signed) buffer.getInt(0).toLong() else (buffer.getInt(0).toLong() and 0xFFFFFFFFL)
            }
            else -> throw IllegalArgumentException("Unsupported value size $valueSize")
        }
    }

    /**
     * Example: [0x10, 0x27], size 2, unsigned, scalingFactor 0.01 decodes 10000 and returns
     * 100.0f, because the product is computed as a Double before narrowing.
     */
    fun getFloatFrom(byteArray: ByteArray, valueSize: Int, signed: Boolean = false, scalingFactor: Double): Float {
        val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
        val num: Double = when (valueSize) {
            1 -> (if (!signed) (buffer[0].toInt() and 0xFF) else buffer[0].toInt()).toDouble()
            2 -> (if (!signed) (buffer.getShort(0).toInt() and 0xFFFF) else buffer.getShort(0).toInt()).toDouble()
            // Going through UInt keeps unsigned 4-byte values positive, up to 4294967295.
            4 -> if (!signed) buffer.getInt(0).toUInt().toDouble() else buffer.getInt(0).toDouble()
            else -> throw IllegalArgumentException("Unsupported value size $valueSize")
        }

        return (num * scalingFactor).toFloat()
    }

    /**
     * Decodes the same way as getFloatFrom but keeps the Double, with each branch returning
     * directly.
     */
    fun getDoubleFrom(byteArray: ByteArray, valueSize: Int, signed: Boolean = false, scalingFactor: Double): Double {
        val buffer = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN)
        
        return when (valueSize) {
            1 -> {
                val value: Number = if (!signed) buffer[0].toInt() and 0xFF else buffer[0].toInt()
                return (value.toDouble())* scalingFactor
            }
            2 -> {
                val value: Number = if (!signed) buffer.getShort(0).toInt() and 0xFFFF else buffer.getShort(0)
                return (value.toDouble())* scalingFactor
            }
            4 -> {
                val value: Double = if (!signed) buffer.getInt(0).toUInt().toDouble() else buffer.getInt(0).toDouble()
                return value * scalingFactor
            }
            else -> throw IllegalArgumentException("Unsupported value size")
        }
    }
}
