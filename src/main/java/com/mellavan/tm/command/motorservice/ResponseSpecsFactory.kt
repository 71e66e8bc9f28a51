/*
 * Gives per-field byte layouts for four response kinds, keyed by field name.
 */
package com.mellavan.tm.command.motorservice

interface ResponseSpecsFactory {
    fun get(type: Type): Map<String, ValueSpecs>

    enum class Type {
        CUSTOM_DATA,
        SETTINGS,
        SYSTEM_STATE,
        UPGRADE_STATE
    }
}
