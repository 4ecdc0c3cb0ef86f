package RalriTia;

/**
 * <p>Creates a PDF document containing multiple pages, with each page containing one chart.</p>
*/
public class MultiPagePDF
{
    /**
     * Holds every page added so far; each outPDF call writes all of them, so output can be
     * repeated and pages added later are included in the next call.
     */
    private DrawArea.PdfPages pdf;

    /**
     * <p>Create an empty PDF document.</p>
     */
    public MultiPagePDF()
    {
        pdf = new DrawArea.PdfPages();
    }

    /**
     * <p>Adds a page containing the chart image to the PDF document. Nothing is added if the
     * chart is null.</p>
     *
     * @param page the chart to be added to the PDF document.
     */
    public void addPage(BaseChart page)
    {
        if (null != page)
            addPage(page.makeChart());
    }

    /**
     * <p>Adds a page to the PDF document. Nothing is added if the drawing area is null.</p>
     *
     * @param page the drawing area to be added to the PDF document.
     */
    public void addPage(DrawArea page)
    {
        if (null != page)
            pdf.addPage(page);
    }

    /**
     * <p>Output the PDF document to an OutputStream.</p>
     *
     * @param os OutputStream to write to.
     *
     * @throws java.io.IOException if the OutputStream has thrown an IOException.
     */
    public void outPDF(java.io.OutputStream os) throws java.io.IOException {
        pdf.write(os);
    }

    /**
     * <p>Output the PDF document to a file.</p>
     *
     * @param filename file name of the output file.
     *
     * @return false if unable to write the file (e.g. access denied, invalid directory)
     */
    public boolean outPDF(String filename) {
        try {
            // Any failure, including a file that cannot be opened, is turned into a false return
            // rather than an exception.
            java.io.OutputStream out = new java.io.FileOutputStream(filename);
            java.io.OutputStream bufOut = new java.io.BufferedOutputStream(out);
            outPDF(bufOut);
            // The buffered stream is closed before the file stream so buffered bytes are flushed
            // into the file before its handle is released.
            bufOut.close();
            out.close();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * <p>Output the PDF document to a byte array.</p>
     *
     * @return the PDF document as a byte array, or null on failure.
     */
    public byte[] outPDF() {
        try {
            // The initial capacity of 32768 bytes only avoids early regrowth; the array still
            // grows for larger documents.
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(32768);
            outPDF(out);
            out.close();
            // Closing a ByteArrayOutputStream has no effect, so the bytes remain readable
            // afterwards.
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * <p>Same as outPDF().</p>
     *
     * @return the PDF document as a byte array, or null on failure.
     */
    public byte[] outPDF2() {
        return outPDF();
    }
}
