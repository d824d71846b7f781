/*
 * Passes each line to every non-null printer in array order; a null array leaves nothing to print
 * to.
 */
package com.zalmevel.app.util.log.printer;

/**
 * Sends each line to all of its printers.
 */
public class PrinterSet implements Printer {

    private final Printer[] printers;

    public PrinterSet(Printer... printers) {
        this.printers = printers == null ? new Printer[0] : printers;
    }

    @Override
    public void println(int logLevel, String tag, String msg) {
        for (Printer printer : printers) {
            if (printer != null) {
                printer.println(logLevel, tag, msg);
            }
        }
    }
}
