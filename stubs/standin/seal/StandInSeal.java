// Stand-in for a Bluetooth LE smart seal (the device behind com.lorsalia.sdk.util.connect's
// connectors), under Robolectric: it takes the GATT connection the app opens to its address,
// offers one service with a write and a notify characteristic, and answers the connector's
// command lines (START:<left>, YDA_START:..., LISTEN, BIND:<auth>, WIFI:<ssid>,<pwd>, FINISH, STOP,
// ...) as the device does: a press of a started seal with uses left is reported as USED:<id>, a
// move as MOVED, a started seal left unpressed past its unlock time as TIMEOUT.
package standin.seal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInSeal {

    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    /** Every command line the app sent, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    public int battery = 80;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private int usesLeft;
    private boolean started;
    private long nextUsingId = 1;
    public String boundAuthId;
    public String wifiSsid;
    /** A networked (Wi-Fi) seal: it reports its network state on connecting. */
    public boolean wifiSeal;

    private StandInSeal(String address) {
        this.address = address;
    }

    /** A seal at this Bluetooth address, answering from now on. */
    public static StandInSeal at(String address) {
        StandInSeal seal = new StandInSeal(address);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // Robolectric's ShadowBluetoothDevice hands over each new GATT connection (its shadows are
        // on the test class path only, so they are reached by name)
        Object shadow = Shadow.extract(device);
        try {
            Class<?> type = Class.forName(shadow.getClass().getName() + "$BluetoothGattConnectionInterceptor",
                    true, shadow.getClass().getClassLoader());
            Object interceptor = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                if ("onNewGattConnection".equals(method.getName())) {
                    seal.accept((BluetoothGatt) args[0]);
                    return null;
                }
                return "equals".equals(method.getName()) ? proxy == args[0]
                        : "hashCode".equals(method.getName()) ? System.identityHashCode(proxy) : "StandInSeal " + address;
            });
            shadow.getClass().getMethod("setGattConnectionInterceptor", type).invoke(shadow, interceptor);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric's Bluetooth shadows are needed", e);
        }
        return seal;
    }

    private void accept(BluetoothGatt connection) {
        gatt = connection;
        Object shadow = Shadow.extract(connection);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        call(shadow, "addDiscoverableService", BluetoothGattService.class, service);
        app = (BluetoothGattCallback) call(shadow, "getGattCallback", null, null);
        call(shadow, "setGattCallback", BluetoothGattCallback.class, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
                send("BATTERY:" + battery);
                if (wifiSeal) {
                    send(wifiSsid == null ? "NET:OFF" : "NET:ON");
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                String text = new String(c.getValue(), StandardCharsets.UTF_8);
                for (String line : text.split("\n")) {
                    if (!line.trim().isEmpty()) {
                        command(line.trim());
                    }
                }
            }
        });
        // the link comes up after connectGatt has returned, as on a device
        main.post(() -> call(shadow, "notifyConnection", String.class, address));
    }

    private static Object call(Object target, String name, Class<?> argType, Object arg) {
        try {
            if (argType == null) {
                return target.getClass().getMethod(name).invoke(target);
            }
            Method method = target.getClass().getMethod(name, argType);
            return method.invoke(target, arg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    private void command(String line) {
        commands.add(line);
        int colon = line.indexOf(':');
        String name = colon < 0 ? line : line.substring(0, colon);
        String[] args = colon < 0 ? new String[0] : line.substring(colon + 1).split(",", -1);
        switch (name) {
            case "START":
                usesLeft = args.length > 0 ? parse(args[0]) : 0;
                started = true;
                break;
            case "YDA_START":
                usesLeft = args.length > 2 ? parse(args[2]) : 0;
                started = true;
                break;
            case "BIND":
                boundAuthId = args.length > 0 ? args[0] : null;
                break;
            case "UNBIND":
                boundAuthId = null;
                break;
            case "WIFI":
            case "WIFI_V5":
                wifiSsid = args.length > 0 ? args[0] : null;
                // 0: configured; 2: failed (no network name given)
                if (wifiSsid == null || wifiSsid.isEmpty()) {
                    wifiSsid = null;
                    send("WIFI:2");
                } else {
                    send("WIFI:0");
                }
                break;
            case "FINISH":
            case "STOP":
            case "COMPLETE":
                started = false;
                break;
            default:
                break;
        }
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The seal is pressed onto paper: a started seal with uses left reports one use. */
    public boolean press() {
        if (!started || usesLeft <= 0) {
            return false;
        }
        usesLeft--;
        send("USED:" + nextUsingId++);
        return true;
    }

    /** The seal is lifted and moved away during a monitored use. */
    public void move() {
        send("MOVED");
    }

    /** The seal's unlock time runs out with no press: a started seal locks and reports TIMEOUT. */
    public boolean expire() {
        if (!started) {
            return false;
        }
        started = false;
        send("TIMEOUT");
        return true;
    }

    public boolean isStarted() {
        return started;
    }

    private void send(String line) {
        BluetoothGatt g = gatt;
        BluetoothGattCallback callback = app;
        if (g == null || callback == null) {
            return;
        }
        notify.setValue((line + "\n").getBytes(StandardCharsets.UTF_8));
        main.post(() -> callback.onCharacteristicChanged(g, notify));
    }
}
