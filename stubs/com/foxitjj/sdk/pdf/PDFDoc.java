// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves. It renders
// nothing: it opens a PDF or OFD file that exists, counts its pages and keeps the ink strokes
// drawn on them; a saved copy is the original bytes followed by one "%FXINK" line per stroke
// (read back when the copy is opened again).
package com.foxitjj.sdk.pdf;

import android.graphics.PointF;

import com.foxitjj.sdk.common.OFDException;
import com.foxitjj.sdk.pdf.annots.Annot;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * open cuts the file at its first "\n%FXINK " mark, checks the part before it (a "%PDF" header
 * without "/Encrypt", or a "PK" zip holding OFD.xml) and builds the pages from it before reading
 * the ink lines, since each line's page index must fall within them. A PDF's page count is the
 * largest of its /Type /Page matches and any /Count value, its size the first /MediaBox or 595 by
 * 842; an OFD's count is its distinct Pages/Page_N/ folders; at least one page is always made.
 * saveAs writes every stroke back with two-decimal numbers.
 */
public class PDFDoc {
    private static final String INK_MARK = "\n%FXINK ";
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern PAGE_COUNT = Pattern.compile("/Count\\s+(\\d+)");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    private static final Pattern OFD_PAGE = Pattern.compile("Pages/Page_(\\d+)/");

    private final String path;
    private final byte[] base;
    private final List<PDFPage> pages = new ArrayList<>();

    private PDFDoc(String path, byte[] base) {
        this.path = path;
        this.base = base;
    }

    /**
     * Opens the file. Throws e_ErrFile when it cannot be read, e_ErrFormat when it is neither PDF
     * nor OFD, e_ErrPassword when it is encrypted (the stand-in cannot decrypt).
     */
    public static PDFDoc open(String path) throws OFDException {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || !file.canRead()) {
            throw new OFDException(OFDException.e_ErrFile);
        }
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new OFDException(OFDException.e_ErrFile);
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        int mark = text.indexOf(INK_MARK);
        byte[] base = bytes;
        if (mark >= 0) {
            base = new byte[mark];
            System.arraycopy(bytes, 0, base, 0, mark);
        }
        String baseText = mark >= 0 ? text.substring(0, mark) : text;
        PDFDoc doc = new PDFDoc(path, base);
        float width = 595f;
        float height = 842f;
        int count;
        if (baseText.startsWith("%PDF")) {
            if (baseText.contains("/Encrypt")) {
                throw new OFDException(OFDException.e_ErrPassword);
            }
            count = 0;
            Matcher m = PAGE_OBJECT.matcher(baseText);
            while (m.find()) {
                count++;
            }
            // pages kept in compressed object streams are only seen in the page tree's /Count
            m = PAGE_COUNT.matcher(baseText);
            while (m.find()) {
                count = Math.max(count, Integer.parseInt(m.group(1)));
            }
            m = MEDIA_BOX.matcher(baseText);
            if (m.find()) {
                width = Math.abs(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1)));
                height = Math.abs(Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)));
            }
        } else if (baseText.startsWith("PK")) {
            count = countOfdPages(base);
        } else {
            throw new OFDException(OFDException.e_ErrFormat);
        }
        for (int i = 0; i < Math.max(1, count); i++) {
            doc.pages.add(new PDFPage(doc, i, width, height));
        }
        if (mark >= 0) {
            for (String line : text.substring(mark + 1).split("\n")) {
                doc.readInkLine(line.trim());
            }
        }
        return doc;
    }

    private static int countOfdPages(byte[] bytes) throws OFDException {
        boolean isOfd = false;
        Set<String> pages = new HashSet<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                if (name.equalsIgnoreCase("OFD.xml")) {
                    isOfd = true;
                }
                Matcher m = OFD_PAGE.matcher(name);
                if (m.find()) {
                    pages.add(name.substring(0, m.end()));
                }
            }
        } catch (IOException e) {
            throw new OFDException(OFDException.e_ErrFormat);
        }
        if (!isOfd) {
            throw new OFDException(OFDException.e_ErrFormat);
        }
        return pages.size();
    }

    /** "%FXINK page color width x,y x,y ..." */
    private void readInkLine(String line) {
        if (!line.startsWith("%FXINK ")) {
            return;
        }
        String[] parts = line.substring(7).trim().split(" ");
        if (parts.length < 4) {
            return;
        }
        try {
            int pageIndex = Integer.parseInt(parts[0]);
            if (pageIndex < 0 || pageIndex >= pages.size()) {
                return;
            }
            int color = (int) Long.parseLong(parts[1], 16);
            float width = Float.parseFloat(parts[2]);
            List<PointF> points = new ArrayList<>();
            for (int i = 3; i < parts.length; i++) {
                String[] xy = parts[i].split(",");
                points.add(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
            }
            PDFPage page = pages.get(pageIndex);
            page.addAnnot(new Annot(page, color, width, points));
        } catch (RuntimeException ignored) {
            // a damaged line is skipped
        }
    }

    public String getPath() {
        return path;
    }

    public int getPageCount() {
        return pages.size();
    }

    public PDFPage getPage(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    /** Writes the document with its current ink strokes to path. */
    public void saveAs(String path) throws OFDException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(base);
            StringBuilder sb = new StringBuilder();
            for (PDFPage page : pages) {
                for (Annot annot : page.getAnnots()) {
                    sb.append(INK_MARK).append(page.index).append(' ')
                            .append(Integer.toHexString(annot.color)).append(' ')
                            .append(String.format(Locale.ROOT, "%.2f", annot.width));
                    for (PointF p : annot.points) {
                        sb.append(' ').append(String.format(Locale.ROOT, "%.2f,%.2f", p.x, p.y));
                    }
                }
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            throw new OFDException(OFDException.e_ErrFile);
        }
    }
}
