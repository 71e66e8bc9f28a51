/*
 * Makes a fresh, empty BehaviorRelay for upgrade progress on each call; it replays the latest
 * value to new subscribers.
 */
package com.mellavan.tm

import com.mellavan.tm.model.UpgradeProgress
import com.jakewharton.rxrelay3.BehaviorRelay

internal object UpgradeProgressRelayFactory :

    kotlin.jvm.functions.Function0<BehaviorRelay<UpgradeProgress>> {

    override fun invoke(): BehaviorRelay<UpgradeProgress> {
        return BehaviorRelay.create()
    }
}
