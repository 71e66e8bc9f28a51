/*
 * Validation result: optional field name and number, plus validity flag.
 */
package com.mellavan.tm.command.motorservice

data class ValidationMessage(val field: String? = null, val value: Number? = null, val valid: Boolean)
