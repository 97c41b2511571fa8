package h16tmp;

import android.graphics.pdf.PdfDocument;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfProbeTest {
    @Test
    public void probe() throws Exception {
        PdfDocument d = new PdfDocument();
        PdfDocument.Page p = d.startPage(new PdfDocument.PageInfo.Builder(100, 100, 1).create());
        p.getCanvas().drawColor(0xff00ff00);
        d.finishPage(p);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        d.writeTo(o);
        d.close();
        byte[] b = o.toByteArray();
        java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/h16/probe.pdf"), b);
        System.out.println("PDFPROBE " + b.length + " " + new String(b, 0, Math.min(8, b.length)));
    }
}
