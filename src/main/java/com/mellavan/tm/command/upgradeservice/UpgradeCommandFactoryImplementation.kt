/*
 * Creates upgrade commands that all share one BleCore.
 */
package com.mellavan.tm.command.upgradeservice

import com.mellavan.ble.core.BleCore

class UpgradeCommandFactoryImplementation(
    private val bleCore: BleCore,
) : UpgradeCommandFactory {

    override fun create(
        type: UpgradeCommandFactory.Type,
        command: ByteArray?
    ): UpgradeCommand {
        // PROPOSED_STATE drops the command argument, so its command can observe but not execute;
        // other types keep the given bytes, even null.
        return when (type) {
            UpgradeCommandFactory.Type.PROPOSED_STATE -> {
                UpgradeCommandImplementation(bleCore)
            }
            else -> {
                UpgradeCommandImplementation(bleCore, command)
            }
        }
    }
}
