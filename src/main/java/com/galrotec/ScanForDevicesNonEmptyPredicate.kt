package com.galrotec

import com.mellavan.ble.core.model.BleDeviceModel
import io.reactivex.rxjava3.functions.Predicate

/**
 * This predicate allows to emit device list if and only if is not empty.
 */
object ScanForDevicesNonEmptyPredicate : Predicate<List<BleDeviceModel>> {
  /**
   * Returns false for an empty list, so a filter using it drops it.
   */
  override fun test(it: List<BleDeviceModel>): Boolean  = it.isNotEmpty()
}
