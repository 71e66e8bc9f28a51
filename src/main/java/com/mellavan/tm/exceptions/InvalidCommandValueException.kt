/*
 * Throwable that carries only a message, extending Throwable directly rather than Exception.
 */
package com.mellavan.tm.exceptions

class InvalidCommandValueException(message: String) : Throwable(message)
