package RalriTia;

/**
 * This class is a servlet that returns a generated image stored in the HTTP session.
 */
public class GetSessionImage extends javax.servlet.http.HttpServlet
{
    /*
     * Retrieve an image stored in the HTTP session and write it to the response.
     * The session attribute name is taken from the "img" parameter, or from the
     * servlet path without directory and extension.
     */
    public static final void getImage(javax.servlet.http.HttpServletRequest request,
        javax.servlet.http.HttpServletResponse response) throws java.io.IOException {
        // Get the image stored in the session.
        byte[] imageData = null;
        String msg = null;
        javax.servlet.http.HttpSession s = request.getSession(false);
        if (s != null) {
            String paramValue = request.getParameter("img");
            if (paramValue == null) {
                // Default image id to the servlet name
                String servletName = request.getServletPath();
                // The image id is the last path segment: the start index moves past the final
                // slash, or stays 0 when there is none. For "/charts/pie.jsp" the slash is at 7,
                // so the id starts at 8.
                int slashIndex = servletName.lastIndexOf('/');
                if (slashIndex < 0)
                    slashIndex = 0;
                else
                    ++slashIndex;

                // .. get rid of the file extension
                int dotIndex = servletName.lastIndexOf('.');
                // A dot at or before the segment start is not an extension, so the rest of the
                // segment is kept. For "/charts/pie.jsp" the dot at 11 gives the id "pie".
                if ((dotIndex == -1) || (dotIndex <= slashIndex))
                    dotIndex = servletName.length();

                // .. get the image id
                paramValue = servletName.substring(slashIndex, dotIndex);
            }

            // The attribute must hold a byte array; any other stored type makes this cast throw.
            imageData =  (byte[])s.getAttribute(paramValue);
            if (imageData == null)
                msg = "Session image not found";
        } else
            msg = "No existing HTTP session";

        // The error page is sent as HTML.
        if (msg != null) {
            String s2 = "<html><body><b>Unable to retrieve image</b><br>" + msg + "</body></html>";
            response.setContentType("text/html; charset=utf-8");
            response.getOutputStream().write(s2.getBytes());
            return;
        }

        // Write the image to the response stream.
        writeImageResponse(request, response, imageData, null, false);
    }

    /*
     * Write an image response to HTTP response stream.
     */
    static final void writeImageResponse(javax.servlet.http.HttpServletRequest request,
        javax.servlet.http.HttpServletResponse response, byte[] imageData, String fileName,
        boolean forceAttachment) throws java.io.IOException {
        // Detect the image format using the header bytes
        String contentType = "text/html; charset=utf-8";
        String ext = null;

        // The request may be null, since this method is also called without one; then no
        // parameters are read.
        String stype = (request != null) ? request.getParameter("stype") : null;

        // these are the file signatures of the various image formats
        if (imageData.length >= 4) {
            // Bytes are masked to 0..255 so they compare with unsigned signature values.
            int h1 = imageData[0] & 0xff;
            int h2 = imageData[1] & 0xff;
            int h3 = imageData[2] & 0xff;
            int h4 = imageData[3] & 0xff;

            // The first matching branch wins, so the "stype" SVG override is checked only after
            // the binary signatures and before the PDF and XML tests.
            if ((h1 == 0x47) && (h2 == 0x49)) {
                ext = "gif";
                contentType = "image/gif";
            } else if ((imageData[1] == 0x50) && (h3 == 0x4E)) {
                ext = "png";
                contentType = "image/png";
            } else if ((h1 == 0x42) && (h2 == 0x4D)) {
                ext = "bmp";
                contentType = "image/bmp";
            } else if ((h1 == 0xFF) && (h2 == 0xD8)) {
                ext = "jpg";
                contentType = "image/jpeg";
            } else if ((h1 == 0x00) && (h2 == 0x00)) {
                // No extension is set for this format, so an "[auto]" file name yields no
                // filename.
                contentType = "image/vnd.wap.wbmp";
            } else if (stype != null && ".svg".equals(stype)) {
                ext = "svg";
                contentType = "image/svg+xml";
            } else if ((h1 == 0x25) && (h2 == 0x50) && (h3 == 0x44) && (h4 == 0x46)) {
                ext = "pdf";
                contentType = "application/pdf";
            } else if ((h1 == 0x3C) && (h2 == 0x3F) && (h3 == 0x78) && (h4 == 0x6D)) {
                ext = "svg";
                contentType = "image/svg+xml";
            }
            // This test stands alone and overrides any earlier match. The body is sent as
            // compressed SVG, and the encoding header lets the client decompress it.
            if ((h1 == 0x1F) && (h2 == 0x8B)) { //gzip
                ext = "svg";
                contentType = "image/svg+xml";
                response.setHeader("Content-Encoding", "gzip");
            }
        }

        // Data shorter than 4 bytes keeps the text/html default.
        response.setContentType(contentType);

        // Need to set the "filename" header when necessary
        String filenameToUse = fileName;
        // An explicit fileName argument takes precedence over the "filename" request parameter.
        if (MathUtil.isNullOrEmpty(filenameToUse) && (request != null))
            filenameToUse = request.getParameter("filename");

        // "[auto]" builds the name from the last servlet path segment with the detected extension.
        // For example, "/charts/pie.jsp" with a GIF gives "pie.gif"; with no known extension no
        // name is sent.
        if ("[auto]".equals(filenameToUse)) {
            // Automatic file name
            filenameToUse = null;
            if ((request != null) && (!MathUtil.isNullOrEmpty(ext))) {
                String url = request.getServletPath();
                if (!MathUtil.isNullOrEmpty(url)) {
                    int slashIndex = url.lastIndexOf('/');
                    if (slashIndex != -1)
                        url = url.substring(slashIndex + 1);
                }
                if (!MathUtil.isNullOrEmpty(url)) {
                    int dotIndex = url.lastIndexOf('.');
                    if (dotIndex != -1)
                        url = url.substring(0, dotIndex);
                    url = url + "." + ext;
                }
                filenameToUse = url;
            }
        }

        // Determine if the content should be set by attachment, default is to
        // display directly
        boolean isAttachment = forceAttachment;
        // The request can only turn attachment mode on; forceAttachment cannot be undone by it.
        if ((!isAttachment) && (request != null)) {
            // If the "cdAt" request parameter is not empty, it means the content
            // is attached.
            isAttachment = (!MathUtil.isNullOrEmpty(request.getParameter("cdAt")));
        }

        // With a name, the disposition is "inline" or "attachment"; without one, a header is sent
        // only for attachments.
        if (!MathUtil.isNullOrEmpty(filenameToUse)) {
            // Line breaks must not reach the response header
            filenameToUse = filenameToUse.replace("\r", "").replace("\n", "");

            // Need to set the "filename" header
            response.setHeader("Content-Disposition", ((isAttachment) ? "attachment" : "inline") +
                ";filename=" + filenameToUse);
        } else if (isAttachment) {
            // Just want to set whether it is "inline" or "attachment"
            response.setHeader("Content-Disposition", "attachment");
        }

        // Return the image to the response stream.
        response.getOutputStream().write(imageData);
    }

    @Override
    public void doGet(javax.servlet.http.HttpServletRequest request,
        javax.servlet.http.HttpServletResponse response) throws java.io.IOException {
        getImage(request, response);
    }
}
