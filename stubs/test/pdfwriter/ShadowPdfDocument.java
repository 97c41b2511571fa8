/*
 * Unlike the platform class, which records what is drawn on each page as PDF vector content, this
 * shadow rasterizes each page into a bitmap at one pixel per point and embeds that image, so text
 * and shapes come out as pixels.
 */
package pdfwriter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native PDF writer behind android.graphics.pdf.PdfDocument, which Robolectric's
 * host doesn't have: a Robolectric shadow. Each page is drawn into a white bitmap of the page's
 * size; writeTo writes a PDF 1.4 file with one page per finished page, that bitmap shown on it as
 * an RGB image (Flate-compressed).
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<Bitmap> images = new ArrayList<>();
    private PdfDocument.Page current;
    private boolean closed;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        if (closed || current != null) {
            throw new IllegalStateException(closed ? "document is closed!" : "current page not finished!");
        }
        Bitmap image = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        current = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(image)),
                ClassParameter.from(PdfDocument.PageInfo.class, info));
        images.add(image);
        return current;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // A null page gives IllegalStateException here, where the platform class throws
        // IllegalArgumentException for it.
        if (closed || page == null || page != current) {
            throw new IllegalStateException("invalid page");
        }
        pages.add(page.getInfo());
        ReflectionHelpers.callInstanceMethod(page, "finish");
        current = null;
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(pages);
    }

    @Implementation
    protected void close() {
        closed = true;
        images.clear();
    }

    /**
     * Empty here, whereas the platform finalizer releases the native document.
     */
    @Implementation
    protected void finalize() {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        if (closed || current != null) {
            throw new IllegalStateException(closed ? "document is closed!" : "current page not finished!");
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        int count = pages.size();
        write(file, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < count; i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        object(file, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(file, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + count + " >>");
        for (int i = 0; i < count; i++) {
            int width = pages.get(i).getPageWidth();
            int height = pages.get(i).getPageHeight();
            int page = 3 + 3 * i;
            object(file, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height
                    + "] /Resources << /XObject << /Im0 " + (page + 2) + " 0 R >> >> /Contents " + (page + 1)
                    + " 0 R >>");
            byte[] content = ("q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII);
            stream(file, offsets, "<< /Length " + content.length + " >>", content);
            byte[] pixels = rgb(images.get(i));
            stream(file, offsets, "<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + pixels.length
                    + " >>", pixels);
        }
        int xref = file.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(file, table.toString());
        file.writeTo(out);
    }

    private static byte[] rgb(Bitmap image) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] colors = new int[width * height];
        image.getPixels(colors, 0, width, 0, 0, width, height);
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed)) {
            for (int color : colors) {
                deflater.write(color >> 16);
                deflater.write(color >> 8);
                deflater.write(color);
            }
        }
        return packed.toByteArray();
    }

    private static void object(ByteArrayOutputStream file, List<Integer> offsets, String body) {
        offsets.add(file.size());
        write(file, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void stream(ByteArrayOutputStream file, List<Integer> offsets, String dictionary, byte[] data) {
        offsets.add(file.size());
        write(file, offsets.size() + " 0 obj\n" + dictionary + "\nstream\n");
        file.write(data, 0, data.length);
        write(file, "\nendstream\nendobj\n");
    }

    private static void write(ByteArrayOutputStream file, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        file.write(bytes, 0, bytes.length);
    }
}
