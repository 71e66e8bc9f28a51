/*
 * Builds a command for one device address and one of four fixed read types.
 */
package com.mellavan.tm.command.moduleservice

interface ModuleServiceCommandFactory {
    fun create(address: String, type: Type): Command

    sealed class Type {
        object GetManufacturerName : Type()
        object GetSerialNumber: Type()
        object GetSoftwareRevision: Type()
        object GetModelNumber: Type()
    }

}
