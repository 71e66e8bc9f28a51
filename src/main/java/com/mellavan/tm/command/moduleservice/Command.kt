/*
 * One module-service read whose result comes back as a string in a Single.
 */
package com.mellavan.tm.command.moduleservice

import io.reactivex.rxjava3.core.Single

interface Command {
    fun execute(): Single<String>
}
