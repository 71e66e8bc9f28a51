/*
 * Pairs a PeripheralProcess with a MotorServiceResponse.Peripheral in one notification value.
 */
package com.mellavan.tm.model

data class PeripheralNotification(val process: PeripheralProcess,
                                  val peripheral: MotorServiceResponse.Peripheral)
