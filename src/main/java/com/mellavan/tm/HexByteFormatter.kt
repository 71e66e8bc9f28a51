/*
 * Turns a byte into two lowercase hex digits; -1 becomes ff.
 */
package com.mellavan.tm

internal object HexByteFormatter : kotlin.jvm.functions.Function1<Byte, CharSequence> {
    override fun invoke(byte: Byte): CharSequence {
        return "%02x".format(byte)
    }
}
