/*
 * Sends a PDF file to the print service byte for byte, without parsing it. The print framework
 * calls onLayout first, which names the document after the file and reports an unknown page count.
 * It then calls onWrite, which copies the file into the print destination in 8 KB chunks and
 * checks for cancellation between chunks.
 */
package com.zalmevel.app.web.adapter;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints a PDF file as it is: the print service gets the file's bytes.
 */
public class MyPrintPdfAdapter extends PrintDocumentAdapter {

    /**
     * The file is reopened on each onWrite, so it must still exist when printing starts.
     */
    private final String mPdfPath;

    public MyPrintPdfAdapter(String pdfPath) {
        this.mPdfPath = pdfPath;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(new File(mPdfPath).getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        // This is true when the attributes differ, so the framework writes again; a first layout
        // with null old attributes also yields true.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        try (InputStream in = new FileInputStream(mPdfPath);
             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) >= 0) {
                // Checked before each chunk is written, so a cancel takes effect within 8 KB.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    return;
                }
                out.write(buffer, 0, read);
            }
            // The whole file is always written, so all pages are reported whatever range was
            // requested.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (Exception e) {
            // A missing file or a failed write ends here; the message may be null.
            callback.onWriteFailed(e.getMessage());
        }
    }
}
