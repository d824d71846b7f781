// Stand-in for EsDeviceScanner of the ExcelSecu Bluetooth scanner SDK (com.excelsecu.esbtscanner,
// a vendor SDK no registry serves): only the members this project calls. It scans the devices
// the Bluetooth adapter already knows (bonded devices) and reports start, found and stop on the
// main thread; with no adapter or Bluetooth off it reports the state and an empty scan.
package com.excelsecu.esbtscanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class EsDeviceScanner {

    public static final int STATE_OFF = BluetoothAdapter.STATE_OFF;
    public static final int STATE_ON = BluetoothAdapter.STATE_ON;

    public interface EsBluetoothScanListener {
        void onBluetoothStateChange(EsDeviceScanner scanner, int state);

        void onScanStart(EsDeviceScanner scanner);

        void onScanStop(EsDeviceScanner scanner);

        void onDeviceFound(EsDeviceScanner scanner, EsDeviceInfo deviceInfo);

        void onScanTimeout(EsDeviceScanner scanner);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EsBluetoothScanListener listener;
    private boolean scanning;

    private EsDeviceScanner(Context context) {
    }

    public static EsDeviceScanner createScanner(Context context) {
        return new EsDeviceScanner(context);
    }

    public void setScanListener(EsBluetoothScanListener listener) {
        this.listener = listener;
    }

    public void startScan(int timeoutMs) {
        if (scanning || listener == null) {
            return;
        }
        scanning = true;
        final EsBluetoothScanListener l = listener;
        handler.post(() -> {
            l.onScanStart(this);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                l.onBluetoothStateChange(this, STATE_OFF);
            } else {
                try {
                    Set<BluetoothDevice> devices = adapter.getBondedDevices();
                    if (devices != null) {
                        for (BluetoothDevice device : devices) {
                            l.onDeviceFound(this, new EsDeviceInfo(device.getName(), device.getAddress()));
                        }
                    }
                } catch (SecurityException e) {
                    l.onBluetoothStateChange(this, STATE_OFF);
                }
            }
        });
        handler.postDelayed(() -> {
            scanning = false;
            l.onScanTimeout(this);
            l.onScanStop(this);
        }, Math.max(0, timeoutMs));
    }
}
