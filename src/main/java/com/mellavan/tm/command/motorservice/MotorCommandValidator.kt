/*
 * Contract for checking stored command bytes, returning a ValidationMessage with the outcome.
 */
package com.mellavan.tm.command.motorservice

internal interface MotorCommandValidator {
    fun validate(): ValidationMessage
}
