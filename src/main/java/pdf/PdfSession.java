package pdf;

import android.graphics.pdf.PdfDocument;

/**
 * The multi-page PDF the note editor collects (drawer commands 21 to 24): the open document and
 * the number of pages added to it. There is one session at a time, in current.
 */
public final class PdfSession {
    public static PdfSession current;

    public PdfDocument document;
    public int pageCount;

    /** The current session; a new one with an empty document when there is none. */
    public static PdfSession obtain() {
        if (current == null) {
            current = new PdfSession();
            current.document = new PdfDocument();
        }
        return current;
    }
}
