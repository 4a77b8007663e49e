package stubs.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the platform's native PDF writer behind android.graphics.pdf.PdfDocument, which
 * Robolectric's native runtime does not have (there `new PdfDocument()` is a closed document).
 * A Robolectric shadow: use it with {@code @Config(shadows = PdfDocumentStandIn.class)}.
 * Each page draws into a Bitmap canvas of the page's size; writeTo writes a small valid PDF
 * (catalog, page tree, one page object per finished page with its size as MediaBox, cross-reference
 * table). The drawing is not rendered into the file: the pages are blank.
 */
@Implements(PdfDocument.class)
public class PdfDocumentStandIn {

    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private PdfDocument.Page currentPage;
    private boolean closed;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Previous page not finished!");
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(),
                Bitmap.Config.ARGB_8888));
        currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        // A null page throws IllegalStateException in this stub, while the platform's PdfDocument
        // throws IllegalArgumentException for it.
        if (page == null || page != currentPage) {
            throw new IllegalStateException("invalid page");
        }
        pages.add(page.getInfo());
        ReflectionHelpers.callInstanceMethod(page, "finish");
        currentPage = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // A null stream is not checked in this stub and fails only when written to, while the
        // platform's PdfDocument throws IllegalArgumentException for it.
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(i + 3).append(" 0 R ");
        }
        offsets.add(pdf.length());
        pdf.append("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        offsets.add(pdf.length());
        pdf.append("2 0 obj\n<< /Type /Pages /Kids [ ").append(kids).append("] /Count ").append(pages.size())
                .append(" /Resources << >> >>\nendobj\n");
        for (int i = 0; i < pages.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 3).append(" 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                    .append(pages.get(i).getPageWidth()).append(' ').append(pages.get(i).getPageHeight())
                    .append("] >>\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(offsets.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        // This stub returns a modifiable copy, while the platform returns an unmodifiable view of
        // its list.
        return new ArrayList<>(pages);
    }

    @Implementation
    protected void close() {
        // This stub closes even while a page is unfinished, while the platform's close throws
        // IllegalStateException then.
        closed = true;
    }

    private void throwIfClosed() {
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
    }
}
