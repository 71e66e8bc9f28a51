/*
 * Keeps at most one RxJava subscription per address and disposes the old one whenever a new one is
 * added or the address is removed.
 */
package com.galrotec.util

import io.reactivex.rxjava3.disposables.Disposable

class DisposablesHolder {
    /**
    Keys are addresses; adding under an existing key disposes the previous entry.
     */
    private val disposables = mutableMapOf<String, Disposable>()

    /**
     * Returns the live backing map, not a copy, so callers see later additions and removals.
     */
    fun getCurrentDisposablesList(): Map<String, Disposable> {
        return disposables
    }

    fun addDisposable(address: String, disposable: Disposable) {
        if (hasDisposable(address)) {
            removeDisposable(address)
        }
        disposables[address] = disposable
    }

    fun removeDisposable(address: String) {
        // For an address with no entry, neither the dispose nor the remove has any effect.
        disposables[address]?.dispose()
        disposables.remove(address)
    }

    fun hasDisposable(address: String): Boolean {
        return disposables.containsKey(address)
    }
}
