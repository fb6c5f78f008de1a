/*
 * Stand-in for the Bluetooth receipt printer (a device) under Robolectric: a paired device named
 * as the app's printer row, and a reader that drains the RFCOMM socket the app writes to on
 * another thread and turns the printed pixel rows back into a picture. Each row arrives as 0x16,
 * its width in bytes, the data bytes (most significant bit = leftmost pixel, 1 = dark), 0x15, 0x01.
 */
package com.zenvilor.lucky7.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

public class BluetoothPrinter {

    private final List<byte[]> rows = Collections.synchronizedList(new ArrayList<byte[]>());
    private volatile boolean closed;

    /** Pairs a printer of that name with the default adapter, switched on, and starts reading. */
    public static BluetoothPrinter pair(String name) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        // Robolectric hands every caller the same socket, so this is the one the app will write to.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        final DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        final BluetoothPrinter printer = new BluetoothPrinter();
        Thread reader = new Thread(() -> printer.read(in), "bluetooth-printer");
        reader.setDaemon(true);
        reader.start();
        return printer;
    }

    private void read(DataInputStream in) {
        try {
            int b;
            while ((b = in.read()) != -1) {
                if (b != 0x16) {
                    continue;
                }
                byte[] row = new byte[in.readUnsignedByte()];
                in.readFully(row);
                if (in.readUnsignedByte() == 0x15 && in.readUnsignedByte() == 0x01) {
                    rows.add(row);
                }
            }
        } catch (IOException e) {
            // the app closed the socket mid-row
        }
        closed = true;
    }

    /** True once the app has closed the connection. */
    public boolean done() {
        return closed;
    }

    /** The pixel rows printed so far. */
    public int rowCount() {
        return rows.size();
    }

    /** The dark dots printed so far. */
    public int darkDots() {
        int n = 0;
        synchronized (rows) {
            for (byte[] row : rows) {
                for (byte b : row) {
                    n += Integer.bitCount(b & 0xff);
                }
            }
        }
        return n;
    }

    /** True when the printout holds these printer bytes (rows as the app sends them), in order. */
    public boolean printed(byte[] printerBytes) {
        BluetoothPrinter expected = new BluetoothPrinter();
        expected.read(new DataInputStream(new ByteArrayInputStream(printerBytes)));
        synchronized (rows) {
            for (int start = 0; start + expected.rows.size() <= rows.size(); start++) {
                int i = 0;
                while (i < expected.rows.size() && Arrays.equals(rows.get(start + i), expected.rows.get(i))) {
                    i++;
                }
                if (i == expected.rows.size()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Saves the printout as a black-on-white PNG. */
    public void save(File png) throws IOException {
        synchronized (rows) {
            int width = 8;
            for (byte[] row : rows) {
                width = Math.max(width, row.length * 8);
            }
            BufferedImage image = new BufferedImage(width, Math.max(1, rows.size()), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < rows.size(); y++) {
                for (int x = 0; x < width; x++) {
                    byte[] row = rows.get(y);
                    boolean dark = x / 8 < row.length && (row[x / 8] & (0x80 >> (x % 8))) != 0;
                    image.setRGB(x, y, dark ? 0x000000 : 0xffffff);
                }
            }
            png.getParentFile().mkdirs();
            ImageIO.write(image, "png", png);
        }
    }
}
