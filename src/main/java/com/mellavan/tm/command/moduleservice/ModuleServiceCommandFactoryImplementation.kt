/*
 * Turns a read type and a device address into a command that reads one ModuleService
 * characteristic through the shared BleCore. The four command classes decode their bytes the same
 * way, so the characteristic path picked here is what sets the results apart.
 */
package com.mellavan.tm.command.moduleservice

import com.mellavan.ble.core.BleCore
import com.mellavan.ble.core.model.CharacteristicPath
import com.mellavan.tm.GattProfile

class ModuleServiceCommandFactoryImplementation(
    private val bleCore: BleCore
) : ModuleServiceCommandFactory {

    /**
     * The when is an exhaustive expression over the sealed Type, so a new Type subclass without a
     * branch here will not compile.
     */
    override fun create(address: String, type: ModuleServiceCommandFactory.Type) : Command{
        return when(type){
            is ModuleServiceCommandFactory.Type.GetManufacturerName -> {
                // Each call builds a new command and caches nothing, so repeated calls for the
                // same address give separate instances.
                ManufacturerNameCommand(
                    bleCore,
                    address,
                    CharacteristicPath(GattProfile.ModuleService.serviceUUID,
                        GattProfile.ModuleService.Characteristics.manufacturer)
                )
            }
            is ModuleServiceCommandFactory.Type.GetSerialNumber ->
            {
                SerialNumberCommand(
                    bleCore,
                    address,
                    CharacteristicPath(GattProfile.ModuleService.serviceUUID,
                        GattProfile.ModuleService.Characteristics.serialNumber)
                )
            }
            is ModuleServiceCommandFactory.Type.GetSoftwareRevision ->
            {
                SoftwareRevisionCommand(
                    bleCore,
                    address,
                    CharacteristicPath(GattProfile.ModuleService.serviceUUID,
                        GattProfile.ModuleService.Characteristics.softwareRevision)
                )
            }
            is ModuleServiceCommandFactory.Type.GetModelNumber ->
            {
              ModelNumberCommand(
                    bleCore,
                    address,
                    CharacteristicPath(GattProfile.ModuleService.serviceUUID,
                        GattProfile.ModuleService.Characteristics.modelNumber)
                )
            }
        }
    }

}
