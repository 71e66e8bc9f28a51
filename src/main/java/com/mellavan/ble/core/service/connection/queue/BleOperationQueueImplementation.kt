/*
 * Runs queued BLE operations one at a time. enqueue adds a context and starts it when nothing is
 * current, and doFinally advances to the next command when one finishes, fails, times out or is
 * disposed. The queue, the current command and its disposable are shared state guarded by the
 * instance monitor. enqueue takes that monitor explicitly and the other entry points take it via
 * @Synchronized. Callbacks receive InProgress on subscribe, then a result or Error, or Dequeued
 * when cleared.
 */
package com.mellavan.ble.core.service.connection.queue

import com.mellavan.ble.core.BleCore
import com.mellavan.ble.logger.BleLogger
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit

class BleOperationQueueImplementation(
    private val commandExecutor: BleCommandExecutor,
    private val bleCoreConfig: BleCore.Config,
    private val bleLogger: BleLogger,
) :
    BleOperationQueue {
    private val queue: Queue<BleCommandContext> = LinkedList()
    private var commandDisposable: Disposable? = null
    private var currentCommand: BleCommandContext? = null

    override fun enqueue(
        bleOperation: BleOperation,
        executionCallback: (BleOperationResponse) -> Unit
    ) {
        // Uses the same monitor as the @Synchronized methods, because doFinally can run on another
        // thread, such as the computation scheduler after a timeout.
        synchronized(this) {
            bleLogger.d(TAG, "Enqueue operation $bleOperation")
            queue.add(
                BleCommandContext(
                    bleOperation = bleOperation,
                    executionCallback = executionCallback
                )
            )

            // While a command is running, the new one waits, and operationCompleted starts it
            // later.
            if (currentCommand == null) {
                performNextOperation()
            }
        }
    }

    @Synchronized
    override fun clear(address: String) {
        queue.filter { it.bleOperation.address == address }.forEach { commandContext ->
            commandContext.executionCallback(BleOperationResponse.Dequeued)
        }
        queue.removeIf { commandContext ->
            commandContext.bleOperation.address == address
        }

        // A running operation for this address is reported as Dequeued and disposed, and the next
        // one starts without waiting for it to finish.
        if (currentCommand?.bleOperation?.address == address) {
            currentCommand?.executionCallback?.invoke(BleOperationResponse.Dequeued)
            currentCommand = null
            commandDisposable?.dispose()
            performNextOperation()
        }
    }

    @Synchronized
    override fun clear() {
        currentCommand?.executionCallback?.invoke(BleOperationResponse.Dequeued)

        queue.forEach { commandContext ->
            commandContext.executionCallback(BleOperationResponse.Dequeued)
        }
        queue.clear()

        currentCommand = null
        // Disposing also runs doFinally, which finds the command no longer current and does
        // nothing.
        commandDisposable?.dispose()
    }

    private fun performNextOperation() {
        // poll returns null on an empty queue, which also sets currentCommand to null and skips
        // execution. currentCommand is assigned before the old disposable is disposed, so the old
        // doFinally sees that its command is no longer current.
        queue.poll().also { currentCommand = it }?.also { commandContext ->
            commandDisposable?.dispose()
            commandDisposable = commandExecutor.execute(commandContext.bleOperation)
                .doOnSubscribe {
                    commandContext.executionCallback(BleOperationResponse.InProgress)
                }
                .timeout(getTimeoutInSeconds(commandContext.bleOperation), TimeUnit.SECONDS, Schedulers.computation())
                .doFinally { operationCompleted(commandContext) }
                .subscribe(
                    { bleOperationResult ->
                        commandContext.executionCallback(bleOperationResult)
                    }, { throwable ->
                        bleLogger.e(TAG, "Error executing operation ${commandContext.bleOperation}. Reason: $throwable")
                        // Timeouts arrive here too, as the error raised by timeout, and reach the
                        // caller as Error.
                        commandContext.executionCallback(BleOperationResponse.Error(throwable))
                    }
                )
        }
    }

    /**
     * DiscoverServices gets the connect timeout, and every other operation uses the command
     * timeout.
     */
    private fun getTimeoutInSeconds(bleOperation: BleOperation): Long {
        return when (bleOperation) {
            is BleOperation.DiscoverServices -> bleCoreConfig.connectTimeoutSeconds.toLong()
            else -> bleCoreConfig.commandTimeoutSeconds.toLong()
        }
    }

    /**
     * Only the current command advances the queue; one that clear or a newer command replaced
     * (and disposed) is ignored, so it cannot clear its successor or start a second operation.
     */
    @Synchronized
    private fun operationCompleted(commandContext: BleCommandContext) {
        // Compares by identity, not data class equality, so a separate context with the same
        // operation and callback is not mistaken for the current one.
        if (currentCommand !== commandContext) return
        bleLogger.d(TAG, "Operation completed ${currentCommand?.bleOperation}")
        currentCommand = null
        if (queue.peek() != null) {
            performNextOperation()
        }
    }

    private data class BleCommandContext(
        val bleOperation: BleOperation,
        val executionCallback: (BleOperationResponse) -> Unit
    )

    companion object {
        /**
         * simpleName is non-null for this named class, so the !! does not throw.
         */
        val TAG = BleOperationQueueImplementation::class.simpleName!!
    }
}
