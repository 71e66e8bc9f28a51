/*
 * Builds upgrade commands by type, optionally carrying the bytes a command writes.
 */
package com.mellavan.tm.command.upgradeservice

interface UpgradeCommandFactory {

    fun create(
        type: Type,
        command: ByteArray? = null
    ): UpgradeCommand

    enum class Type {
        PROPOSED_STATE,
        INITIATE_UPGRADE,
        START_UPGRADE,
        FINISH_UPGRADE,
    }
}
