package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the BLE sensor kit of a CPR training manikin, the device the app scans for, connects
 * to, configures and receives compression and breath samples from. It lives on Robolectric's
 * Bluetooth shadows (the phone's side), so the app's own BLE code runs unchanged:
 * <ul>
 * <li>advertises, every 100 ms on the main looper, to the scans the app started on the default
 * adapter's BluetoothLeScanner: its name, a type 0x14 structure holding FEEA, and manufacturer data
 * (type 0xFF, company 0xFFFF) whose bytes 2 and 3 are its colour and number;</li>
 * <li>accepts {@code connectGatt} on its address (ShadowBluetoothDevice's connection interceptor),
 * reports the connection 50 ms later and serves its GATT profile; reads answer from its state,
 * writes change it;</li>
 * <li>once the app writes the CCCD of f000feeb, sends a 5-, 9- or 13-byte frame every 100 ms: a time
 * step, four compression depth samples (mm, 25 ms apart) and two breath pressure samples (50 ms
 * apart), played from a {@link ManikinPlan}, or resting values when none is left;</li>
 * <li>drops the link on demand, and sees the app's disconnect or close;</li>
 * <li>on the DFU command (0x01 to f0000001) drops the link and advertises, without FEEA, as "IMLAB"
 * ("DFU" for OCP models) with the generic attribute service only: there is no bootloader.</li>
 * </ul>
 * Create it inside a Robolectric test (or the start), after {@link #readyPhone()}; all timing runs on
 * the main looper.
 */
public class Manikin {
    public static final String DEFAULT_ADDRESS = "C0:FF:EE:00:00:01";

    public static final UUID SENSOR_SERVICE = kit("f000feea");
    public static final UUID SAMPLES = kit("f000feeb");
    public static final UUID BREATH_MODULE = kit("f000feec");
    public static final UUID LED_FEEDBACK = kit("f000feed");
    public static final UUID NICKNAME = kit("f0001111");
    public static final UUID BREATH_CALIBRATION = kit("f0001112");
    public static final UUID COLOUR_NUMBER = kit("f0001113");
    public static final UUID PIEZO_CALIBRATION = kit("f0001114");
    public static final UUID UNIVERSAL_MODEL = kit("f0001115");
    public static final UUID PIEZO_USER_CALIBRATION = kit("f0001116");
    public static final UUID DFU_COMMAND = kit("f0000001");
    public static final UUID BUZZER = sig(0x1525);
    public static final UUID DEVICE_INFORMATION = sig(0x180a);
    public static final UUID MODEL_NUMBER = sig(0x2a24);
    public static final UUID SERIAL_NUMBER = sig(0x2a25);
    public static final UUID FIRMWARE = sig(0x2a26);
    public static final UUID MANUFACTURER = sig(0x2a29);
    public static final UUID BATTERY_SERVICE = sig(0x180f);
    public static final UUID BATTERY_LEVEL = sig(0x2a19);
    static final UUID CCCD = sig(0x2902);
    static final UUID GENERIC_ATTRIBUTE = sig(0x1801);
    static final UUID SERVICE_CHANGED = sig(0x2a05);

    /** Breath sensor value of the resting lung (the app sees ten times this). */
    public static final int BREATH_REST = 200;

    static final int TICK_MS = 100;
    static final int CONNECT_MS = 50;
    static final int DFU_REBOOT_MS = 100;
    /** Link lost by the manikin (supervision timeout). */
    static final int STATUS_LINK_LOST = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String address;
    private final BluetoothDevice device;
    private final Set<UUID> lacking = new HashSet<>();

    private String modelNumber = "UU02AN";
    private String name = "Manikin 1";
    private String firmware = "2.3.0";
    private int battery = 90;
    private String serialNumber = "000001";
    private String manufacturer = "Manikin stand-in";
    private int breathCalibration;
    private int colour;
    private int number;
    private int breathModule = 1;
    private byte[] piezoCalibration = new byte[20];
    private byte[] piezoUserCalibration = new byte[20];
    private int universalModel;
    private byte[] ledFeedback = new byte[0];
    private int buzzes;
    private int rssi = -50;
    private int frameSize = 9;
    private int lung = 216;
    private int lungVolume = 800;

    private boolean on;
    private boolean dfu;
    private boolean dropping;
    private Link link;
    private boolean notifying;
    private int timeStep;
    private int[][] round;
    private int roundsLeft;
    private int cursor;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Link l;
            boolean send;
            synchronized (Manikin.this) {
                if (!on) {
                    return;
                }
                // close() without disconnect() ends the link without a callback.
                if (link != null && ((ShadowBluetoothGatt) Shadow.extract(link.gatt)).isClosed()) {
                    link = null;
                    notifying = false;
                }
                l = link;
                send = notifying;
            }
            if (l == null) {
                advertise();
            } else if (send) {
                sendFrame(l);
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public Manikin() {
        this(DEFAULT_ADDRESS);
    }

    public Manikin(String address) {
        this.address = address;
        // getRemoteDevice caches by address, so the app's scan results and connect(address) get
        // this very object.
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    /**
     * The phone's side of a scan: BLE feature, Bluetooth on, the permissions TraningFragment and
     * DfuActivity ask for granted, GPS and network location on.
     */
    public static void readyPhone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    // ---- settings (before or between connections; reads answer the current values) ----

    /** Model number string at 2a24, parsed by the app's HSModelIdentifier, e.g. "UU02AN", "UUP2AN", "OCP100". */
    public synchronized Manikin setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
        return this;
    }

    /** Nickname (f0001111), also the advertised name. */
    public synchronized Manikin setName(String name) {
        this.name = name;
        shadowOf(device).setName(advertisedName());
        return this;
    }

    /** Colour (0 = none, 1-6) and number (0 = none) at f0001113 and in the advertisement. */
    public synchronized Manikin setColourNumber(int colour, int number) {
        this.colour = colour;
        this.number = number;
        return this;
    }

    /** Firmware revision "x.y.z" at 2a26. */
    public synchronized Manikin setFirmware(String firmware) {
        this.firmware = firmware;
        return this;
    }

    /** Battery level in percent at 2a19. */
    public synchronized Manikin setBattery(int battery) {
        this.battery = battery;
        return this;
    }

    public synchronized Manikin setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    /** Stored breath calibration (UINT16 at f0001112, device units); 0 or 65535 = not calibrated. */
    public synchronized Manikin setBreathCalibration(int breathCalibration) {
        this.breathCalibration = breathCalibration;
        return this;
    }

    /** Breath module level at f000feec (UINT8); 0 = no breath module. */
    public synchronized Manikin setBreathModule(int breathModule) {
        this.breathModule = breathModule;
        return this;
    }

    /** Factory piezo calibration at f0001114 (20 bytes). */
    public synchronized Manikin setPiezoCalibration(byte[] piezoCalibration) {
        this.piezoCalibration = piezoCalibration.clone();
        return this;
    }

    /** Sample frame length: 5 (no breath values), 9 or 13 (16-bit compression values). */
    public synchronized Manikin setFrameSize(int frameSize) {
        this.frameSize = frameSize;
        return this;
    }

    /**
     * The lung: a breath of volumeMl raises the breath sensor value by rise; smaller breaths in
     * proportion. Default 216 for 800 mL (an adult lung whose calibration is 216).
     */
    public synchronized Manikin setLung(int rise, int volumeMl) {
        this.lung = rise;
        this.lungVolume = volumeMl;
        return this;
    }

    /** Received signal strength the phone sees in the advertisement; DfuActivity wants > -70. */
    public synchronized Manikin setRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    /** Leaves these characteristics out of the profile served from the next connection on. */
    public synchronized Manikin lacks(UUID... characteristics) {
        lacking.addAll(Arrays.asList(characteristics));
        return this;
    }

    // ---- what the hands and the power switch do ----

    /** Starts advertising (and sending frames once connected and notifying). */
    public Manikin switchOn() {
        synchronized (this) {
            if (on) {
                return this;
            }
            on = true;
        }
        handler.post(tick);
        return this;
    }

    /** Drops any link and goes quiet; the manikin neither advertises nor accepts connections. */
    public void switchOff() {
        dropConnection();
        synchronized (this) {
            on = false;
        }
        handler.removeCallbacks(tick);
    }

    /**
     * Plays plan from the next frame on (rendered with the current lung); null or an empty plan
     * sends resting values: 0 mm, resting lung.
     */
    public synchronized void play(ManikinPlan plan) {
        round = plan == null ? null : plan.render(lung, lungVolume);
        roundsLeft = plan == null ? 0 : plan.getRounds();
        cursor = 0;
    }

    /** The manikin loses the link: the app gets STATE_DISCONNECTED with status 8. */
    public void dropConnection() {
        Link l;
        synchronized (this) {
            l = link;
            if (l == null) {
                return;
            }
            dropping = true;
        }
        try {
            ((ShadowBluetoothGatt) Shadow.extract(l.gatt)).notifyDisconnection(address);
        } finally {
            synchronized (this) {
                dropping = false;
                if (link == l) {
                    link = null;
                    notifying = false;
                }
            }
        }
    }

    /** Power cycle: drops the link and leaves DFU mode (nothing else changes). */
    public void restart() {
        dropConnection();
        synchronized (this) {
            dfu = false;
            shadowOf(device).setName(advertisedName());
        }
    }

    // ---- state a test can check ----

    public String getAddress() {
        return address;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized int getColour() {
        return colour;
    }

    public synchronized int getNumber() {
        return number;
    }

    public synchronized int getBreathCalibration() {
        return breathCalibration;
    }

    /** Last code written to f0001115 (0 if none). */
    public synchronized int getUniversalModel() {
        return universalModel;
    }

    /** Last bytes written to f000feed (green, red, blue). */
    public synchronized byte[] getLedFeedback() {
        return ledFeedback.clone();
    }

    /** How many times 0x01 was written to the buzzer (00001525). */
    public synchronized int getBuzzes() {
        return buzzes;
    }

    public synchronized byte[] getPiezoUserCalibration() {
        return piezoUserCalibration.clone();
    }

    public synchronized boolean isConnected() {
        return link != null;
    }

    public synchronized boolean isNotifying() {
        return notifying;
    }

    public synchronized boolean isInDfuMode() {
        return dfu;
    }

    // ---- radio ----

    private synchronized String advertisedName() {
        return dfu ? (modelNumber.startsWith("OCP") ? "DFU" : "IMLAB") : name;
    }

    private synchronized byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        if (!dfu) {
            out.write(3);
            out.write(0x14);
            out.write(0xEA);
            out.write(0xFE);
            out.write(5);
            out.write(0xFF);
            out.write(0xFF);
            out.write(0xFF);
            out.write(colour);
            out.write(number);
        }
        byte[] nameBytes = advertisedName().getBytes(StandardCharsets.UTF_8);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            return;
        }
        int level;
        synchronized (this) {
            level = rssi;
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), level,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowScanner.getActiveScans())) {
            ScanCallback callback = scan.scanCallback();
            // A callback may stop its own or another scan while this loop runs.
            if (callback != null && matches(scan.scanFilters(), result)
                    && shadowScanner.getActiveScans().contains(scan)) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    // ---- GATT ----

    private void onNewGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        Link l = new Link(gatt, shadowGatt.getGattCallback());
        shadowGatt.setGattCallback(l);
        for (BluetoothGattService service : profile(l)) {
            shadowGatt.addDiscoverableService(service);
        }
        if (l.characteristics.containsKey(SAMPLES)) {
            shadowGatt.allowCharacteristicNotification(l.characteristics.get(SAMPLES));
        }
        handler.postDelayed(() -> accept(l), CONNECT_MS);
    }

    private void accept(Link l) {
        synchronized (this) {
            if (link != null && ((ShadowBluetoothGatt) Shadow.extract(link.gatt)).isClosed()) {
                link = null;
                notifying = false;
            }
            // Off, or busy with another link: a real phone would time out; nothing answers here.
            if (!on || link != null || ((ShadowBluetoothGatt) Shadow.extract(l.gatt)).isClosed()) {
                return;
            }
        }
        ((ShadowBluetoothGatt) Shadow.extract(l.gatt)).notifyConnection(address);
    }

    private synchronized List<BluetoothGattService> profile(Link l) {
        List<BluetoothGattService> services = new ArrayList<>();
        if (dfu) {
            BluetoothGattService gattService = new BluetoothGattService(GENERIC_ATTRIBUTE,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            add(gattService, l, SERVICE_CHANGED, BluetoothGattCharacteristic.PROPERTY_INDICATE);
            services.add(gattService);
            return services;
        }
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        BluetoothGattService sensor = new BluetoothGattService(SENSOR_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic samples = add(sensor, l, SAMPLES, notify);
        if (samples != null) {
            samples.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        add(sensor, l, BREATH_MODULE, read | notify);
        add(sensor, l, LED_FEEDBACK, write);
        add(sensor, l, NICKNAME, read | write);
        add(sensor, l, BREATH_CALIBRATION, read | write);
        add(sensor, l, COLOUR_NUMBER, read | write);
        add(sensor, l, PIEZO_CALIBRATION, read);
        add(sensor, l, UNIVERSAL_MODEL, read | write);
        add(sensor, l, PIEZO_USER_CALIBRATION, read | write);
        add(sensor, l, BUZZER, write);
        add(sensor, l, DFU_COMMAND, write);
        BluetoothGattService info = new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(info, l, MODEL_NUMBER, read);
        add(info, l, SERIAL_NUMBER, read);
        add(info, l, FIRMWARE, read);
        add(info, l, MANUFACTURER, read);
        BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(batteryService, l, BATTERY_LEVEL, read | notify);
        for (BluetoothGattService service : new BluetoothGattService[]{sensor, info, batteryService}) {
            if (!service.getCharacteristics().isEmpty()) {
                services.add(service);
            }
        }
        return services;
    }

    private BluetoothGattCharacteristic add(BluetoothGattService service, Link l, UUID uuid, int properties) {
        if (lacking.contains(uuid)) {
            return null;
        }
        int permissions = ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0 ? BluetoothGattCharacteristic.PERMISSION_READ : 0)
                | ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 ? BluetoothGattCharacteristic.PERMISSION_WRITE : 0);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, permissions);
        service.addCharacteristic(characteristic);
        l.characteristics.put(uuid, characteristic);
        byte[] value = value(uuid);
        characteristic.setValue(value != null ? value : new byte[0]);
        return characteristic;
    }

    /** What a read of uuid answers now; null for what is not read. */
    private synchronized byte[] value(UUID uuid) {
        if (uuid.equals(MODEL_NUMBER)) return modelNumber.getBytes(StandardCharsets.US_ASCII);
        if (uuid.equals(SERIAL_NUMBER)) return serialNumber.getBytes(StandardCharsets.US_ASCII);
        if (uuid.equals(FIRMWARE)) return firmware.getBytes(StandardCharsets.US_ASCII);
        if (uuid.equals(MANUFACTURER)) return manufacturer.getBytes(StandardCharsets.US_ASCII);
        if (uuid.equals(BATTERY_LEVEL)) return new byte[]{(byte) battery};
        if (uuid.equals(NICKNAME)) {
            // zero-terminated
            byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
            return Arrays.copyOf(bytes, bytes.length + 1);
        }
        if (uuid.equals(BREATH_CALIBRATION)) return new byte[]{(byte) breathCalibration, (byte) (breathCalibration >> 8)};
        if (uuid.equals(COLOUR_NUMBER)) return new byte[]{(byte) colour, (byte) number};
        if (uuid.equals(PIEZO_CALIBRATION)) return piezoCalibration.clone();
        if (uuid.equals(PIEZO_USER_CALIBRATION)) return piezoUserCalibration.clone();
        if (uuid.equals(UNIVERSAL_MODEL)) return new byte[]{(byte) universalModel};
        if (uuid.equals(BREATH_MODULE)) return new byte[]{(byte) breathModule};
        return null;
    }

    private void written(UUID uuid, byte[] value) {
        boolean dfuCommand = false;
        synchronized (this) {
            if (value == null || value.length == 0) {
                return;
            }
            if (uuid.equals(NICKNAME)) {
                int end = 0;
                while (end < value.length && value[end] != 0) {
                    end++;
                }
                name = new String(value, 0, end, StandardCharsets.UTF_8);
                shadowOf(device).setName(advertisedName());
            } else if (uuid.equals(BREATH_CALIBRATION) && value.length >= 2) {
                breathCalibration = (value[0] & 0xff) | (value[1] & 0xff) << 8;
            } else if (uuid.equals(COLOUR_NUMBER) && value.length >= 2) {
                colour = value[0] & 0xff;
                number = value[1] & 0xff;
            } else if (uuid.equals(PIEZO_USER_CALIBRATION)) {
                piezoUserCalibration = value.clone();
            } else if (uuid.equals(UNIVERSAL_MODEL)) {
                universalModel = value[0] & 0xff;
            } else if (uuid.equals(LED_FEEDBACK)) {
                ledFeedback = value.clone();
            } else if (uuid.equals(BUZZER) && value[0] == 1) {
                buzzes++;
            } else if (uuid.equals(DFU_COMMAND) && value[0] == 1) {
                dfuCommand = true;
            }
        }
        if (dfuCommand) {
            // Reboots into the bootloader after answering the write.
            handler.postDelayed(() -> {
                synchronized (Manikin.this) {
                    dfu = true;
                    shadowOf(device).setName(advertisedName());
                }
                dropConnection();
            }, DFU_REBOOT_MS);
        }
    }

    private synchronized int linkChanged(Link l, int newState, int status) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            link = l;
            notifying = false;
            return status;
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED && link == l) {
            link = null;
            notifying = false;
            return dropping ? STATUS_LINK_LOST : status;
        }
        return status;
    }

    private synchronized void notifications(Link l, byte[] cccd) {
        if (link == l && cccd != null && cccd.length > 0) {
            notifying = (cccd[0] & 0x01) != 0;
        }
    }

    // ---- samples ----

    private int[] nextStep() {
        if (round == null || round.length == 0 || roundsLeft <= 0) {
            return new int[]{0, 0};
        }
        int[] step = round[cursor++];
        if (cursor == round.length) {
            cursor = 0;
            roundsLeft--;
        }
        return step;
    }

    private synchronized byte[] nextFrame() {
        int[] compression = new int[4];
        int[] breath = new int[2];
        for (int k = 0; k < 4; k++) {
            int[] step = nextStep();
            compression[k] = Math.max(0, step[0]);
            if (k % 2 == 0) {
                breath[k / 2] = BREATH_REST + step[1];
            }
        }
        byte[] frame = new byte[frameSize];
        frame[0] = (byte) timeStep;
        timeStep = (timeStep + 1) & 0xff;
        int at = 1;
        for (int c : compression) {
            if (frameSize == 13) {
                frame[at++] = (byte) c;
                frame[at++] = (byte) (c >> 8);
            } else {
                frame[at++] = (byte) Math.min(c, 255);
            }
        }
        if (frameSize > 5) {
            for (int b : breath) {
                frame[at++] = (byte) b;
                frame[at++] = (byte) (b >> 8);
            }
        }
        return frame;
    }

    private void sendFrame(Link l) {
        BluetoothGattCharacteristic samples = l.characteristics.get(SAMPLES);
        if (samples == null) {
            return;
        }
        byte[] frame = nextFrame();
        samples.setValue(frame);
        l.app.onCharacteristicChanged(l.gatt, samples, frame);
    }

    private static UUID kit(String prefix) {
        return UUID.fromString(prefix + "-6865-6172-7469-73656e7365ae");
    }

    private static UUID sig(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    /**
     * One GATT client of the manikin: sits between Robolectric's BluetoothGatt and the app's
     * callback, so the manikin sees connection changes, reads (answered from its state), writes and
     * CCCD writes.
     */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        private void refresh(BluetoothGattCharacteristic characteristic) {
            byte[] value = value(characteristic.getUuid());
            if (value != null) {
                characteristic.setValue(value);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, linkChanged(this, newState, status), newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            refresh(characteristic);
            app.onCharacteristicRead(g, characteristic, characteristic.getValue(), status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            refresh(characteristic);
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            written(characteristic.getUuid(), characteristic.getValue());
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CCCD.equals(descriptor.getUuid()) && SAMPLES.equals(descriptor.getCharacteristic().getUuid())) {
                notifications(this, descriptor.getValue());
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status, byte[] value) {
            app.onDescriptorRead(g, descriptor, status, value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorRead(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int level, int status) {
            app.onReadRemoteRssi(g, level, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            app.onPhyUpdate(g, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            app.onPhyRead(g, txPhy, rxPhy, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            app.onReliableWriteCompleted(g, status);
        }

        @Override
        public void onServiceChanged(BluetoothGatt g) {
            app.onServiceChanged(g);
        }
    }
}
