/*
 * Keeps one Bluetooth LE GATT connection to a seal and turns it into a line protocol. connect
 * opens the link. On service discovery the first writable and first notifying characteristics are
 * chosen, notifications are enabled, a remembered binding is resent and the connect callback
 * succeeds. Incoming notification bytes are buffered into newline-terminated lines and dispatched
 * on the main thread to the listener, while send formats commands and writes them. The listening
 * flag is set by the start methods and cleared by finish, stop and reset, and it decides whether
 * USED reports reach the listener.
 */
package com.lorsalia.sdk.util.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.lorsalia.sdk.net.QYSSealHttpCallback;
import com.lorsalia.sdk.net.model.BatteryType;
import com.lorsalia.sdk.net.model.QYSXdaOperator;
import com.lorsalia.sdk.util.QysSealLogger;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A Bluetooth LE link to a smart seal. After connecting it uses the first writable and the first
 * notifying characteristic of the device. Commands are UTF-8 lines {@code NAME[:arg,arg]};
 * the device answers with lines that become {@link DeviceListener} events:
 * {@code USED[:usingId]}, {@code BATTERY:<percent>}, {@code LEVEL:<0-5>}, {@code MOVED},
 * {@code TIMEOUT}, {@code WIFI:<0-3>}, {@code NET:ON|OFF|OPTIONAL}, {@code VERSION_ERR:<text>}, {@code LONG_PRESS}.
 * The device kinds differ in how a use is started ({@link #startUse(int)}).
 */
public abstract class QYSAbstractConnector {

    /** What a seal device reports, on the main thread. */
    public interface DeviceListener {
        void onSealUsed(long usingId);

        void onBattery(int value, BatteryType type);

        void onSealMoved();

        /** The seal's unlock time ran out before it was pressed; it is locked again. */
        void onSealTimeout();

        void onDisconnected();

        void onWifiConfigResult(int result);

        void onNetState(boolean online, boolean configOptional);

        void onVersionError(String message);

        void onLongPressRequired();
    }

    /**
     * The descriptor the enable-notification value is written to, so the device starts sending
     * notifications.
     */
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected final Context context;
    protected final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Set by the factory when the connector is made; while it is null, every dispatched line is
     * only logged.
     */
    DeviceListener listener;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    private String deviceNo;
    /**
     * Pending until the link is ready or fails; fail and onServicesDiscovered clear it, so it
     * answers at most once.
     */
    private QYSSealHttpCallback connectCallback;
    /** Presses are reported as uses: after a start command, or after LISTEN. */
    boolean listening;
    private boolean photoAfterUse;
    /**
     * Remembered so BIND is sent again after each service discovery, which restores the binding on
     * a reconnect.
     */
    private String boundAuthId;
    /**
     * Holds a partial line across notifications until its newline arrives.
     */
    private final StringBuilder incoming = new StringBuilder();

    protected QYSAbstractConnector(Context context) {
        // Holding the application context when there is one keeps the connector from referencing
        // an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? BluetoothAdapter.getDefaultAdapter() : manager.getAdapter();
    }

    public boolean isSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && adapter() != null;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Connects to the seal with this Bluetooth address; the callback answers once it is ready. */
    public void connect(String deviceNo, QYSSealHttpCallback callback) {
        // The address is stored before it is checked; reconnectSeal and reconnectDevice connect to
        // whatever is stored here.
        this.deviceNo = deviceNo;
        this.connectCallback = callback;
        BluetoothAdapter adapter = adapter();
        if (adapter == null || deviceNo == null || !BluetoothAdapter.checkBluetoothAddress(deviceNo)) {
            fail("Invalid seal device: " + deviceNo);
            return;
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(deviceNo);
            // GATT results arrive on gattCallback off the main thread, which is why every listener
            // and callback call is posted to main.
            gatt = device.connectGatt(context, false, gattCallback);
        } catch (RuntimeException e) {
            fail("Could not connect to the seal: " + e.getMessage());
        }
    }

    private void fail(String message) {
        QysSealLogger.log(message);
        QYSSealHttpCallback callback = connectCallback;
        // Clearing the callback before posting means a later disconnect goes to the listener
        // instead of failing the connection again.
        connectCallback = null;
        if (callback != null) {
            main.post(() -> callback.onError(-1, message));
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The link is not ready until onServicesDiscovered has picked the characteristics.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                writeChar = null;
                // A disconnect while the connect callback is still pending counts as a failed
                // connect; after that it is reported as onDisconnected.
                if (connectCallback != null) {
                    fail("The seal could not be connected");
                } else if (listener != null) {
                    main.post(() -> listener.onDisconnected());
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattCharacteristic notify = null;
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    // The null checks keep the first writable and the first notifying
                    // characteristic found across all services.
                    if (writeChar == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writeChar = c;
                    }
                    if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notify = c;
                    }
                }
            }
            if (writeChar == null || notify == null) {
                fail("The device is not a supported seal");
                return;
            }
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CCC_DESCRIPTOR);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            // True only when the descriptor write was queued; Android's BluetoothGatt runs one
            // operation at a time, so BIND then waits for onDescriptorWrite instead of being
            // written here.
            boolean descriptorPending = descriptor != null && g.writeDescriptor(descriptor);
            QYSSealHttpCallback callback = connectCallback;
            connectCallback = null;
            if (boundAuthId != null && !descriptorPending) {
                send("BIND", boundAuthId);
            }
            if (callback != null) {
                main.post(() -> callback.onSuccess(deviceNo));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // The completed notification descriptor write is the point at which the deferred BIND
            // can go out.
            if (boundAuthId != null && CCC_DESCRIPTOR.equals(d.getUuid())) {
                send("BIND", boundAuthId);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            if (value != null) {
                receive(new String(value, StandardCharsets.UTF_8));
            }
        }
    };

    private synchronized void receive(String text) {
        // Example: notifications "BATT" and then "ERY:80\nMOV" give one line "BATTERY:80" and keep
        // "MOV" until its newline arrives.
        incoming.append(text);
        int end;
        while ((end = incoming.indexOf("\n")) >= 0) {
            String line = incoming.substring(0, end).trim();
            incoming.delete(0, end + 1);
            if (!line.isEmpty()) {
                // Lines are parsed on the main thread, so the listener is always called there.
                main.post(() -> dispatch(line));
            }
        }
    }

    private void dispatch(String line) {
        QysSealLogger.log("seal -> " + line);
        if (listener == null) {
            return;
        }
        int colon = line.indexOf(':');
        String name = colon < 0 ? line : line.substring(0, colon);
        // A line without a colon gets an empty argument, which parseLong turns into 0; a bare
        // "USED" reports usingId 0.
        String arg = colon < 0 ? "" : line.substring(colon + 1);
        switch (name) {
            case "USED":
                // A press is reported only while listening, so presses outside a started use are
                // logged and dropped.
                if (listening) {
                    listener.onSealUsed(parseLong(arg));
                }
                break;
            case "BATTERY":
                listener.onBattery((int) parseLong(arg), BatteryType.PERCENT);
                break;
            case "LEVEL":
                listener.onBattery((int) parseLong(arg), BatteryType.LEVEL);
                break;
            case "MOVED":
                listener.onSealMoved();
                break;
            case "TIMEOUT":
                listener.onSealTimeout();
                break;
            case "WIFI":
                listener.onWifiConfigResult((int) parseLong(arg));
                break;
            case "NET":
                // NET:ON gives online true, NET:OPTIONAL gives offline but with configuration
                // optional, and NET:OFF or any other value gives both false.
                listener.onNetState("ON".equals(arg), "OPTIONAL".equals(arg));
                break;
            case "VERSION_ERR":
                listener.onVersionError(arg);
                break;
            case "LONG_PRESS":
                listener.onLongPressRequired();
                break;
            default:
                break;
        }
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Writes one command line; false when the seal is not connected. */
    public boolean send(String command, Object... args) {
        StringBuilder line = new StringBuilder(command);
        for (int i = 0; i < args.length; i++) {
            // Example: send("START", 3) forms "START:3" and send("BIND", "a", "b") forms
            // "BIND:a,b"; the newline is added when writing.
            line.append(i == 0 ? ':' : ',').append(args[i]);
        }
        // WIFI and WIFI_V5 commands are logged by name only, leaving their SSID and password out
        // of the log file.
        QysSealLogger.log("seal <- " + (command.startsWith("WIFI") ? command : line));
        if (gatt == null || writeChar == null) {
            return false;
        }
        writeChar.setValue((line + "\n").getBytes(StandardCharsets.UTF_8));
        // True means only that the write was queued; the device's answer comes back as a
        // notification.
        return gatt.writeCharacteristic(writeChar);
    }

    public boolean isConnected() {
        return gatt != null && writeChar != null;
    }

    /** Starts a use with the count of uses left. */
    public abstract void startUse(int leftCount);

    public void startYdaUse(String sealApplyId, String sealId, int leftCount, String code) {
        listening = true;
        send("YDA_START", sealApplyId, sealId, leftCount, code);
    }

    public void finishUse() {
        send("FINISH");
        listening = false;
    }

    public void completeSeal() {
        send("COMPLETE");
    }

    public void operateXda(QYSXdaOperator operator) {
        send(operator == QYSXdaOperator.ADDINK ? "INK_ADD" : "INK_DONE");
    }

    public void bindAuth(String sealAuthId) {
        // Stored even when not connected, so the binding goes out after the next service
        // discovery.
        boundAuthId = sealAuthId;
        send("BIND", sealAuthId);
    }

    public void unbindAuth() {
        // Cleared before sending, so a later reconnect does not bind again.
        boundAuthId = null;
        send("UNBIND");
    }

    public void enablePhotoAfterUse() {
        photoAfterUse = true;
        send("PHOTO_AFTER_USE", 1);
    }

    public void disablePhotoAfterUse() {
        photoAfterUse = false;
        send("PHOTO_AFTER_USE", 0);
    }

    /** From now on each press of the seal is reported as a use. */
    public void startListening() {
        listening = true;
        send("LISTEN");
    }

    public void configWifi(String ssid, String password) {
        send("WIFI", ssid, password);
    }

    public void configWifiV5(String ssid, String password) {
        send("WIFI_V5", ssid, password);
    }

    /** Connects again to the same seal, as a new session. */
    public void reconnectSeal() {
        release();
        if (deviceNo != null) {
            // With a null callback, the outcome of this connect is only logged or reported through
            // onDisconnected.
            connect(deviceNo, null);
        }
    }

    /** Re-establishes the Bluetooth link of a session that is still open on the device. */
    public void reconnectDevice() {
        // Reuses the existing GATT object when there is one; after release, a fresh connection to
        // the stored address is made.
        if (gatt != null) {
            gatt.connect();
        } else if (deviceNo != null) {
            connect(deviceNo, null);
        }
    }

    /** Stops the running use on the device. */
    public void stop() {
        // STOP is sent only while a use is running; listening is cleared either way.
        if (listening) {
            send("STOP");
        }
        listening = false;
    }

    /** Forgets the state of the previous connection. */
    public void reset() {
        // Leaves the GATT link untouched; only the line buffer, the listening flag and a pending
        // connect callback are dropped.
        listening = false;
        incoming.setLength(0);
        connectCallback = null;
    }

    public void disconnect() {
        if (gatt != null) {
            // Keeps the GATT object so reconnectDevice can reuse it, whereas release also closes
            // it.
            gatt.disconnect();
        }
    }

    public void release() {
        if (gatt != null) {
            gatt.disconnect();
            // A closed GATT object cannot be reused; the next connect creates a new one.
            gatt.close();
            gatt = null;
        }
        writeChar = null;
    }
}
