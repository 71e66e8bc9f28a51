package com.mellavan.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.mellavan.ble.core.BleCore;
import com.mellavan.ble.core.model.CharacteristicPath;
import com.mellavan.ble.core.model.DescriptorPath;
import com.mellavan.ble.core.model.EventType;
import com.mellavan.ble.core.service.connection.BleConnectionMonitor;
import com.mellavan.ble.core.service.connection.BleConnectionMonitorImplementation;
import com.mellavan.ble.core.service.connection.BleConnectionServiceImplementation;
import com.mellavan.ble.core.service.connection.BleConnectionStateFactoryImplementation;
import com.mellavan.ble.core.service.connection.BleDeviceConnectionPool;
import com.mellavan.ble.core.service.connection.queue.BleCommandExecutorImplementation;
import com.mellavan.ble.core.service.connection.queue.BleOperation;
import com.mellavan.ble.core.service.connection.queue.BleOperationQueueImplementation;
import com.mellavan.ble.core.service.connection.queue.BleOperationResponse;
import com.mellavan.ble.core.service.scan.ObservableScanCallbackImplementation;
import com.mellavan.ble.core.service.system.BleState;
import com.mellavan.ble.core.service.system.BleSystemServiceImplementation;
import com.mellavan.ble.core.service.system.BluetoothStateReceiverImplementation;
import com.mellavan.ble.logger.BleLoggerManagerImplementation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.observers.TestObserver;
import kotlin.Unit;

/** The BLE core under the motor client: GATT operations, the operation queue, Bluetooth state and scan results. */
@RunWith(RobolectricTestRunner.class)
public class BleCoreTest {
    private static final String ADDRESS = "C4:7F:51:00:12:34";
    private static final UUID SERVICE = UUID.fromString("0000fe00-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final CharacteristicPath PATH = new CharacteristicPath(SERVICE, UUID.fromString("0000fe01-0000-1000-8000-00805f9b34fb"));

    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
    private final BleLoggerManagerImplementation logger = new BleLoggerManagerImplementation();
    private final BleConnectionMonitorImplementation monitor =
            new BleConnectionMonitorImplementation(new BleConnectionStateFactoryImplementation(), logger);
    private final BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(adapter.getRemoteDevice(ADDRESS));
    // In no service, so the stack refuses to read, write or subscribe to it.
    private final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(PATH.getUuid(),
            BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    /**
     * Every address has a server here, and it always gets the same gatt and characteristic.
     * Nothing is reconnected.
     */
    private final BleDeviceConnectionPool pool = new BleDeviceConnectionPool() {
        public boolean hasServer(String address) { return true; }
        public void add(String address, BleConnectionMonitor monitor) { }
        public void disconnectAndRemove(String address, boolean shouldAttemptReconnection) { }
        public BluetoothGatt getServer(String address) { return gatt; }
        public BluetoothGattCharacteristic getCharacteristic(String address, CharacteristicPath path) { return characteristic; }
        public boolean shouldAttemptReconnection(String address) { return false; }
    };

    @Test
    public void gattOperationsRefusedOrFailedEndInAnError() {
        // GATT callbacks go to the monitor, so the executor's waiters see the answers.
        shadowOf(gatt).setGattCallback(monitor);
        // This gives the characteristic the config descriptor that the enable operation writes.
        characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG, 0));
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        BleCommandExecutorImplementation executor = new BleCommandExecutorImplementation(pool, monitor, logger);
        executor.execute(new BleOperation.Read(ADDRESS, PATH)).test().assertError(RuntimeException.class);
        executor.execute(new BleOperation.EnableNotifications(ADDRESS, new DescriptorPath(PATH, CONFIG), EventType.NOTIFICATION))
                .test().assertError(RuntimeException.class);
        // The stack refuses the write outright. The executor must fail instead of waiting for a
        // callback.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        executor.execute(new BleOperation.Write(ADDRESS, PATH, new byte[] {1}, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)).test().assertError(RuntimeException.class);

        // Accepted, then answered with a failure status.
        TestObserver<String> descriptor = monitor.waitDescriptorWrite(ADDRESS, PATH.getUuid(), CONFIG).test();
        // The waiters are subscribed before the callbacks below fire.
        TestObserver<?> write = monitor.waitCharacteristicWrite(ADDRESS, PATH.getUuid()).test();
        TestObserver<?> read = monitor.waitCharacteristicRead(ADDRESS, PATH.getUuid()).test();
        monitor.onDescriptorWrite(gatt, characteristic.getDescriptor(CONFIG), BluetoothGatt.GATT_WRITE_NOT_PERMITTED);
        monitor.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_WRITE_NOT_PERMITTED);
        monitor.onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION);
        // Any status other than success fails the waiter rather than giving it a value.
        descriptor.assertError(RuntimeException.class);
        write.assertError(RuntimeException.class);
        read.assertError(RuntimeException.class);
    }

    @Test
    public void containsServicesIsFalseForAServiceTheDeviceLacks() {
        BleCore.Config config = new BleCore.Config();
        // Queued operations never finish, so the false answer must arrive without running any GATT
        // operation.
        new BleConnectionServiceImplementation(monitor, pool, new BleOperationQueueImplementation(operation -> Single.never(), config, logger),
                config, logger).containsServices(ADDRESS, Collections.singletonList(SERVICE)).test().assertValue(false);
    }

    @Test
    public void clearDisposesTheRunningOperationAndRunsOneAtATime() {
        List<BleOperation> running = new ArrayList<>();
        // An operation is listed while subscribed and removed when disposed. Operations never
        // complete, so the list shows what the queue is running.
        BleOperationQueueImplementation queue = new BleOperationQueueImplementation(operation -> Single.<BleOperationResponse>never()
                .doOnSubscribe(d -> running.add(operation)).doOnDispose(() -> running.remove(operation)), new BleCore.Config(), logger);
        for (BleOperation operation : Arrays.asList(new BleOperation.RequestMTU("A", 1), new BleOperation.RequestMTU("B", 1),
                new BleOperation.RequestMTU("B", 2))) {
            queue.enqueue(operation, response -> Unit.INSTANCE);
        }
        // Clearing A disposes A's running operation. B's first operation then starts, and B's
        // second waits behind it.
        queue.clear("A");
        assertEquals(Collections.singletonList(new BleOperation.RequestMTU("B", 1)), running);
        // Clearing B removes both its running and its queued operation.
        queue.clear("B");
        assertEquals(Collections.emptyList(), running);
        queue.enqueue(new BleOperation.RequestMTU("C", 1), response -> Unit.INSTANCE);
        queue.enqueue(new BleOperation.RequestMTU("C", 2), response -> Unit.INSTANCE);
        // Even for one address, only one operation runs at a time.
        assertEquals(Collections.singletonList(new BleOperation.RequestMTU("C", 1)), running);
    }

    @Test
    public void bluetoothStateReachesEachObserverAndLocationComingBack() {
        // The adapter is on, so the state reads ON once location comes back.
        shadowOf(adapter).setEnabled(true);
        BleSystemServiceImplementation system = new BleSystemServiceImplementation(context, new BluetoothStateReceiverImplementation(context));
        TestObserver<BleState> first = system.observeBluetoothStateChanges().test();
        TestObserver<BleState> second = system.observeBluetoothStateChanges().test();
        // Disposing one observer must not stop delivery to the other.
        first.dispose();
        LocationManager location = context.getSystemService(LocationManager.class);
        for (boolean on : new boolean[] {false, true}) {
            shadowOf(location).setLocationEnabled(on);
            context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
            // The broadcast is only delivered once the main looper runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Location off gives LOCATION_NOT_ENABLED, and location back on gives ON.
        second.assertValues(BleState.LOCATION_NOT_ENABLED, BleState.ON);
        second.dispose();
    }

    @Test
    public void aFailedScanEndsOnlyThatScan() {
        ObservableScanCallbackImplementation scan = new ObservableScanCallbackImplementation();
        TestObserver<List<ScanResult>> failed = scan.observeScanResults().test();
        scan.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        // The failure ends only that subscription.
        failed.assertError(RuntimeException.class);
        TestObserver<List<ScanResult>> next = scan.observeScanResults().test();
        // A result arrives with no scan record, an RSSI of -60 and a timestamp of 0.
        scan.onScanResult(0, new ScanResult(adapter.getRemoteDevice(ADDRESS), null, -60, 0));
        // A new subscription on the same callback still receives results.
        next.assertNoErrors().assertValueCount(1);
    }
}
