/*
 * Holds one integer per button code, with the twelve fields named after the ProgrammableButton
 * entries in the same order.
 */
package com.mellavan.tm.model

data class ProgrammableDevice(
    val button1s: Int,
    val button1l: Int,
    val button2s: Int,
    val button2l: Int,
    val button3s: Int,
    val button3l: Int,
    val button4s: Int,
    val button4l: Int,
    val button5s: Int,
    val button5l: Int,
    val button6s: Int,
    val button6l: Int
)
