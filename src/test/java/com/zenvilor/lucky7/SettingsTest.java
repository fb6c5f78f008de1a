package com.zenvilor.lucky7;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zenvilor.lucky7.stubs.BluetoothPrinter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTestBase {

    @Test
    public void printerAddTestPrintReachesThePrinter() throws Exception {
        BluetoothPrinter printer = BluetoothPrinter.pair("BT-58");
        launch();
        PrinterAdd add = Robolectric.buildActivity(PrinterAdd.class).setup().get();
        add.findViewById(R.id.searchBtn).performClick();
        waitFor(() -> ((EditText) add.findViewById(R.id.btPrinterLabel)).getText().toString().equals("BT-58"));
        add.findViewById(R.id.printTestBtn).performClick();
        waitFor(printer::done);
        printer.save(new File("target/printer-test.png"));
        assertTrue(printer.darkDots() > 100);
    }
}
