// Stand-in for the trolling motor, a BLE peripheral that can't be had here. It plays the motor on Robolectric's
// Bluetooth shadows, which stand for the phone's radio: it advertises its name to running scans, takes a
// connection, offers the services and characteristics of tm/GattProfile.kt (each notifying one with its 0x2902
// descriptor) and answers from its own state once the phone's call has returned, as a real link does (the shadows
// would answer inside the call, before the client waits for the answer). Device Information strings are the ones
// it is given; a settings (60 B) or system-state (36 B) frame written to it changes each field that isn't the
// client's "no change" marker, and the new state is notified (as it is when notifications are turned on); custom
// data (21 B) are sent from values it is given. Reading connectedDevices lists its peripheral records on
// devicesInformation, ending in COMMAND_FINISHED; a REMOVE request removes one. The upgrade service starts on the
// control frame (size and checksum), takes the image from the data writes and, on the finish frame, reports the
// result of comparing them. The test profile written is kept.
package com.mellavan.tm.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.mellavan.tm.GattProfile;
import com.mellavan.tm.command.motorservice.ResponseSpecsFactory;
import com.mellavan.tm.command.motorservice.ResponseSpecsFactoryImplementation;
import com.mellavan.tm.command.motorservice.ValueSpecs;
import com.mellavan.tm.model.MotorServiceRequest;
import com.mellavan.tm.model.PeripheralRequestType;
import com.mellavan.tm.model.PeripheralStatus;
import com.mellavan.tm.model.UpgradeState;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MotorStandIn {

    private static final UUID CONFIG = GattProfile.INSTANCE.getConfigDescriptorUUID();
    private static final GattProfile.MotorService.Characteristics MOTOR = GattProfile.MotorService.Characteristics.INSTANCE;
    private static final GattProfile.DevicesService.Characteristics DEVICES = GattProfile.DevicesService.Characteristics.INSTANCE;
    private static final GattProfile.ModuleService.Characteristics MODULE = GattProfile.ModuleService.Characteristics.INSTANCE;
    private static final GattProfile.UpgradeService.Characteristics UPGRADE = GattProfile.UpgradeService.Characteristics.INSTANCE;
    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    private static final long ADVERTISING_INTERVAL_MS = 500;
    private static final long CONNECTING_MS = 100;
    private static final long VALIDATING_MS = 200;

    private final ResponseSpecsFactory specs = new ResponseSpecsFactoryImplementation();
    private final Handler radio = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "motor stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final Set<UUID> notifying = new HashSet<>();
    private final Context context;
    private final BluetoothDevice device;
    private final ScanResult advertisement;
    private final byte[] settings = new byte[60];
    private final byte[] systemState = new byte[36];
    private final byte[] customData = new byte[21];
    private final Map<Integer, String[]> peripherals = new LinkedHashMap<>();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int upgradeState = UpgradeState.IDLE.getValue();
    private int imageSize;
    private int imageChecksum;
    private int testProfile;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;

    /**
     * deviceInformation: manufacturerName, modelNumber, serialNumber, softwareRevision. Each peripheral is its text
     * fields in the record's order (serial number, software, firmware, hardware version, model, manufacturer); its
     * number is its place in the list.
     */
    public MotorStandIn(Context context, String name, String address, Map<String, String> deviceInformation,
            List<String[]> peripherals) {
        this.context = context;
        settings[0] = systemState[0] = customData[0] = 1;
        service(GattProfile.MotorService.INSTANCE.getServiceUUID(), MOTOR.getSettings(), WRITE | NOTIFY,
                MOTOR.getSystemState(), WRITE | NOTIFY, MOTOR.getHID(), NOTIFY, MOTOR.getCustomData(), NOTIFY);
        service(GattProfile.DevicesService.INSTANCE.getServiceUUID(), DEVICES.getConnectedDevices(), READ | WRITE,
                DEVICES.getDevicesInformation(), NOTIFY);
        service(GattProfile.ModuleService.INSTANCE.getServiceUUID(), MODULE.getManufacturer(), READ,
                MODULE.getSerialNumber(), READ, MODULE.getSoftwareRevision(), READ, MODULE.getModelNumber(), READ);
        service(GattProfile.UpgradeService.INSTANCE.getServiceUUID(), UPGRADE.getControl(), WRITE,
                UPGRADE.getData(), WRITE, UPGRADE.getState(), NOTIFY);
        service(GattProfile.TestProfileService.INSTANCE.getServiceUUID(),
                GattProfile.TestProfileService.Characteristics.INSTANCE.getProfile(), READ | WRITE);
        characteristics.get(MODULE.getManufacturer()).setValue(deviceInformation.getOrDefault("manufacturerName", ""));
        characteristics.get(MODULE.getModelNumber()).setValue(deviceInformation.getOrDefault("modelNumber", ""));
        characteristics.get(MODULE.getSerialNumber()).setValue(deviceInformation.getOrDefault("serialNumber", ""));
        characteristics.get(MODULE.getSoftwareRevision()).setValue(deviceInformation.getOrDefault("softwareRevision", ""));
        for (String[] peripheral : peripherals) {
            this.peripherals.put(this.peripherals.size(), peripheral);
        }
        characteristics.get(DEVICES.getConnectedDevices()).setValue(new byte[] {(byte) this.peripherals.size()});

        device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connecting);
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[text.length + 2];
        record[0] = (byte) (text.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(text, 0, record, 2, text.length);
        // Every scan result carries an RSSI of -60 and the timestamp taken here, whereas a real
        // radio reports each advertisement with its own signal strength and time of reception.
        advertisement = new ScanResult(device, ScanRecord.parseFromBytes(record), -60, SystemClock.elapsedRealtimeNanos());
        clock.scheduleAtFixedRate(() -> radio.post(this::advertise), ADVERTISING_INTERVAL_MS, ADVERTISING_INTERVAL_MS,
                TimeUnit.MILLISECONDS);
    }

    public String getAddress() {
        return device.getAddress();
    }

    public int getTestProfile() {
        return testProfile;
    }

    /** Takes new values (keys and units of the CUSTOM_DATA layout: currentLat, depth...) and sends custom data. */
    public void sendCustomData(Map<String, Double> values) {
        for (Map.Entry<String, ValueSpecs> field : specs.get(ResponseSpecsFactory.Type.CUSTOM_DATA).entrySet()) {
            Double value = values.get(field.getKey());
            for (int i = 0; value != null && i < field.getValue().getBytesCount(); i++) {
                long raw = Math.round(value / field.getValue().getMultiplicationFactor());
                customData[field.getValue().getStartAddress() + i] = (byte) (raw >> (8 * i));
            }
        }
        notify(MOTOR.getCustomData(), customData.clone());
    }

    public void stop() {
        clock.shutdownNow();
        shadowOf(device).setGattConnectionInterceptor(null);
    }

    private void service(UUID uuid, Object... characteristicsAndProperties) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < characteristicsAndProperties.length; i += 2) {
            int properties = (Integer) characteristicsAndProperties[i + 1];
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic((UUID) characteristicsAndProperties[i],
                    properties, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((properties & NOTIFY) != 0) {
                characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(characteristic);
            characteristics.put(characteristic.getUuid(), characteristic);
        }
        services.add(service);
    }

    private BluetoothAdapter adapter() {
        return context.getSystemService(BluetoothManager.class).getAdapter();
    }

    private void advertise() {
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        for (ScanCallback scan : scanner == null ? new ArrayList<ScanCallback>() : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        }
    }

    /** The phone's connectGatt: the motor offers its services and the link comes up a moment later. */
    private void connecting(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        Link link = new Link(shadow.getGattCallback());
        shadow.setGattCallback(link);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
        }
        for (BluetoothGattCharacteristic characteristic : characteristics.values()) {
            if (characteristic.getDescriptor(CONFIG) != null) {
                shadow.allowCharacteristicNotification(characteristic);
            }
        }
        // The link always comes up after CONNECTING_MS; a real connectGatt can also end in a
        // failed or timed-out connection reported through onConnectionStateChange.
        clock.schedule(() -> radio.post(() -> {
            gatt = newGatt;
            phone = link.phone;
            notifying.clear();
            shadowOf(context.getSystemService(BluetoothManager.class)).addDevice(BluetoothProfile.GATT,
                    BluetoothProfile.STATE_CONNECTED, device);
            shadow.notifyConnection(device.getAddress());
        }), CONNECTING_MS, TimeUnit.MILLISECONDS);
    }

    private void notify(UUID uuid, byte[] value) {
        if (notifying.contains(uuid)) {
            BluetoothGattCharacteristic characteristic = characteristics.get(uuid);
            characteristic.setValue(value);
            phone.onCharacteristicChanged(gatt, characteristic, value);
        }
    }

    private void subscribed(UUID uuid, boolean on) {
        if (!on) {
            notifying.remove(uuid);
            return;
        }
        notifying.add(uuid);
        if (uuid.equals(MOTOR.getSettings())) {
            notify(uuid, settings.clone());
        } else if (uuid.equals(MOTOR.getSystemState())) {
            notify(uuid, systemState.clone());
        } else if (uuid.equals(UPGRADE.getState())) {
            notify(uuid, upgradeFrame());
        }
    }

    private void written(UUID uuid, byte[] value) {
        if (uuid.equals(MOTOR.getSettings())) {
            apply(settings, value, MotorServiceRequest.Companion.getNoChangeSettingsCommand(), ResponseSpecsFactory.Type.SETTINGS);
            notify(uuid, settings.clone());
        } else if (uuid.equals(MOTOR.getSystemState())) {
            apply(systemState, value, MotorServiceRequest.Companion.getNoChangeSystemStateCommand(), ResponseSpecsFactory.Type.SYSTEM_STATE);
            notify(uuid, systemState.clone());
        } else if (uuid.equals(DEVICES.getConnectedDevices()) && value[1] == PeripheralRequestType.REMOVE.ordinal()) {
            peripherals.remove((int) value[2]);
            characteristics.get(uuid).setValue(new byte[] {(byte) peripherals.size()});
        } else if (uuid.equals(UPGRADE.getControl()) && value[1] == UpgradeState.START_UPDATE_PROCESS.getValue()) {
            ByteBuffer frame = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
            imageChecksum = frame.getShort(3) & 0xFFFF;
            imageSize = frame.getInt(5);
            image.reset();
            upgrade(UpgradeState.READY_FOR_DATA);
        } else if (uuid.equals(UPGRADE.getControl()) && value[1] == UpgradeState.FINISHED_WRITING_DATA.getValue()) {
            upgrade(UpgradeState.FINISHED_WRITING_DATA);
            clock.schedule(() -> radio.post(() -> upgrade(UpgradeState.RESULT_OF_UPDATE)), VALIDATING_MS, TimeUnit.MILLISECONDS);
        } else if (uuid.equals(UPGRADE.getData()) && upgradeState == UpgradeState.READY_FOR_DATA.getValue()) {
            image.write(value, 0, value.length);
        } else if (uuid.equals(GattProfile.TestProfileService.Characteristics.INSTANCE.getProfile())) {
            testProfile = value[0];
        }
    }

    /** Copies each field of a written frame that differs from the "no change" frame; the first byte is the version. */
    private void apply(byte[] state, byte[] frame, byte[] noChange, ResponseSpecsFactory.Type type) {
        for (Map.Entry<String, ValueSpecs> field : specs.get(type).entrySet()) {
            int from = field.getValue().getStartAddress();
            int to = from + field.getValue().getBytesCount();
            if (field.getKey().equals("programmableDevices")) {
                // 6-bit button functions packed from the low bits up, 63 meaning "no change"
                for (int bit = from * 8; bit < to * 8; bit += 6) {
                    int mask = 0x3F << (bit % 8);
                    int written = (frame[bit / 8] & 0xFF | (frame[bit / 8 + 1] & 0xFF) << 8) & mask;
                    if (written != mask) {
                        int kept = (state[bit / 8] & 0xFF | (state[bit / 8 + 1] & 0xFF) << 8) & ~mask | written;
                        state[bit / 8] = (byte) kept;
                        state[bit / 8 + 1] = (byte) (kept >> 8);
                    }
                }
            } else if (from > 0 && !Arrays.equals(Arrays.copyOfRange(frame, from, to), Arrays.copyOfRange(noChange, from, to))) {
                System.arraycopy(frame, from, state, from, to - from);
            }
        }
    }

    private void upgrade(UpgradeState state) {
        upgradeState = state.getValue();
        notify(UPGRADE.getState(), upgradeFrame());
    }

    /** version, state, length of what follows, checksum correct, image valid, checksum of the image received. */
    private byte[] upgradeFrame() {
        byte[] received = image.toByteArray();
        int checksum = 0;
        for (byte b : received) {
            checksum = (checksum + (b & 0xFF)) & 0xFFFF;
        }
        boolean result = upgradeState == UpgradeState.RESULT_OF_UPDATE.getValue();
        return new byte[] {1, (byte) upgradeState, 4, (byte) (result && checksum == imageChecksum ? 1 : 0),
                (byte) (result && received.length == imageSize ? 1 : 0), (byte) checksum, (byte) (checksum >> 8)};
    }

    private void list() {
        for (Map.Entry<Integer, String[]> peripheral : peripherals.entrySet()) {
            notify(DEVICES.getDevicesInformation(), record(peripheral.getKey(), PeripheralStatus.CONNECTED, peripheral.getValue()));
        }
        notify(DEVICES.getDevicesInformation(), record(0, PeripheralStatus.COMMAND_FINISHED));
    }

    private static byte[] record(int number, PeripheralStatus status, String... text) {
        byte[] fields = String.join("\0", text).getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[fields.length + 3];
        record[0] = 1;
        record[1] = (byte) number;
        record[2] = (byte) status.getValue();
        System.arraycopy(fields, 0, record, 3, fields.length);
        return record;
    }

    /** The phone's end of the link: passes each answer on after the call that asked for it has returned. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGattCallback phone;

        Link(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            radio.post(() -> {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    ShadowBluetoothManager.reset(); // the phone's list of connected devices
                    notifying.clear();
                }
                phone.onConnectionStateChange(g, status, newState);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            radio.post(() -> phone.onServicesDiscovered(g, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            radio.post(() -> phone.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            radio.post(() -> {
                phone.onCharacteristicRead(g, c, status);
                if (c.getUuid().equals(DEVICES.getConnectedDevices())) {
                    list();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            radio.post(() -> {
                phone.onCharacteristicWrite(g, c, status);
                written(c.getUuid(), value);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            boolean on = d.getValue()[0] != 0;
            radio.post(() -> {
                phone.onDescriptorWrite(g, d, status);
                subscribed(d.getCharacteristic().getUuid(), on);
            });
        }
    }
}
