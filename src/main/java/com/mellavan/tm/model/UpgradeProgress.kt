/*
 * Carries sent, pending and total counts, plus an optional MotorServiceResponse.UpgradeResult that
 * is null by default.
 */
package com.mellavan.tm.model

data class UpgradeProgress(
    val sent: Int,
    val pending: Int,
    val total: Int,
    val upgradeResult: MotorServiceResponse.UpgradeResult? = null,
)
