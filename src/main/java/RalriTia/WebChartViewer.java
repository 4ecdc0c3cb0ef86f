package RalriTia;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/// <summary>
/// WebChartViewer is a web control for displaying charts. It should be used in web applications for
/// chart display with the ChartViewer Javascript library from RalriTia.
/// </summary>
public class WebChartViewer
{
    private final int version = 4;
    private HttpServletRequest request;
    private String chartId;     //id attribute of the &lt;img&gt; tag
    private boolean wrapped;    //whether to place the &lt;img&gt; tag in a wrapping &lt;div&gt;

    private String imageUrl;    //URL of current chart image
    private String imageMap;    //image map of current chart
    private String chartModel;  //saved chart model
    private BaseChart chart;    //chart to be displayed or streamed
    private int imageType;      //image format of the chart
    private String chartMetrics;//chart metrics of current chart

    /// <summary>
    /// Construct a viewer object with the given viewer Id.
    /// </summary>
    /// <param name="request">The HttpServletRequest for this request.</param>
    /// <param name="id">The id attribute of the &lt;img&gt; tag of the viewer.</param>
    public WebChartViewer(HttpServletRequest request, String id)
    {
        this.request = request;
        // A null id becomes "" so the parameter and element names built from it never contain
        // "null".
        this.chartId = (null == id ? "" : id);
        wrapped = false;

        //
        // Restore state from posted parameters if available
        //
        if (null != request)
        {
            // The posted state is looked up by this viewer's id, so several viewers on one page
            // each restore only their own state.
            String state = request.getParameter(chartId + "_JsChartViewerState");
            if (null != state)
                decodeState(state);
        }
    }

    /// <summary>
    /// Construct a viewer object with the given viewer Id.
    /// </summary>
    /// <param name="pageContext">The pageContext for this request.</param>
    /// <param name="id">The id attribute of the &lt;img&gt; tag of the viewer.</param>
    public WebChartViewer(PageContext pageContext, String id)
    {
        // The page's request must be an HttpServletRequest, or the cast throws.
        this((HttpServletRequest)pageContext.getRequest(), id);
    }

    void setWrapped(boolean wrap)
    {
        wrapped = wrap;
    }

    /// <summary>
    /// Get the Request associated with the viewer.
    /// </summary>
    public HttpServletRequest getRequest()
    {
        return request;
    }

    /// <summary>
    /// Get the Id of the viewer.
    /// </summary>
    public String getId()
    {
        return chartId;
    }

    /// <summary>
    /// Set the chart to be displayed in the viewer.
    /// </summary>
    /// <param name="c">The chart to be displayed in the viewer.</param>
    /// <param name="format">The image format of the chart.</param>
    public void setChart(BaseChart c, int format)
    {
        chart = c;
        imageType = format;
        if (null != chart)
        {
            // The chart is rendered immediately, so it must be fully configured, with axes synced,
            // before this call.
            chart.setSearchPath(null, request);
            chart.makeChart();
        }
    }

    /// <summary>
    /// Set the chart to be displayed in the viewer.
    /// </summary>
    /// <param name="c">The chart to be displayed in the viewer.</param>
    public void setChart(BaseChart c)
    {
        // Format 0 falls into the default case of mimeType and is reported as image/png.
        this.setChart(c, 0);
    }

    /// <summary>
    /// Get the chart being displayed in the viewer.
    /// </summary>
    public BaseChart getChart()
    {
        return chart;
    }

    private String mimeType(int format)
    {
        switch (format)
        {
            case 1:
                return "image/gif";
            case 2:
                return "image/jpeg";
            case 3:
                return "image/vnd.wap.wbmp";
            case 4:
                return "image/bmp";
            case 5:
                return "image/svg+xml";
            case 6:
                return "image/svg+xml";
            case 7:
                return "application/pdf";
            case 8:
                return "application/octet-stream";
            // Formats 1 to 8 map to fixed types. Every other value, 0 included, is image/png.
            default:
                return "image/png";
        }
    }

    /// <summary>
    /// Get the image URL of the chart in the viewer.
    /// </summary>
    public String getImageUrl()
    {
        return imageUrl;
    }

    /// <summary>
    /// Set the image URL of the chart in the viewer.
    /// </summary>
    /// <param name="url">The image URL of the chart in the viewer.</param>
    public void setImageUrl(String url)
    {
        imageUrl = url;
    }

    /// <summary>
    /// Get the image map for the chart.
    /// </summary>
    public String getImageMap()
    {
        return imageMap;
    }

    /// <summary>
    /// Set the image map for the chart.
    /// </summary>
    public void setImageMap(String map)
    {
        // Leading text before the first tag is removed before storing. A null or empty map is
        // stored unchanged.
        imageMap = stripLeadingMarkup(map);
    }

    private String buildImageDataUrl()
    {
        String iUrl = imageUrl;
        if (null != chart)
        {
            // If imageUrl is not set yet, use the image data as imageUrl.
            if (MathUtil.isNullOrEmpty(iUrl))
            {
                // Both formats 5 and 6 are SVG; format 6 is generated as format 5 for the data URL.
                byte[] img = chart.makeChart2((imageType == 6 ? 5 : imageType));
                // The chart is embedded as a base64 data URL. An image URL set with setImageUrl
                // always takes precedence over it.
                iUrl = "data:" + mimeType(imageType) + ";base64," + MathUtil.base64Encode(img);
            }

            //
            // Annotate the viewer with chart metrics
            //
            setChartMetrics(chart.getChartMetrics());
        }

        return iUrl;
    }

    /// <summary>
    /// Get the chart model for the chart in the viewer.
    /// </summary>
    public String getChartModel()
    {
        return chartModel;
    }

    /// <summary>
    /// Set the chart model for the chart in the viewer.
    /// </summary>
    public void setChartModel(String model)
    {
        chartModel = model;
    }

    /// <summary>
    /// Get the chart metrics for the chart in the viewer.
    /// </summary>
    public String getChartMetrics()
    {
        return chartMetrics;
    }

    /// <summary>
    /// Set the chart metrics for the chart in the viewer.
    /// </summary>
    /// <param name="metrics">The chart metrics for the chart in the viewer.</param>
    public void setChartMetrics(String metrics)
    {
        chartMetrics = metrics;
        if (null == metrics)
        {
            // Null metrics reset attributes 0 to 3 only. The width and height in attributes 31 and
            // 32 keep their previous values.
            setDoubleAttr(0, 0);
            setDoubleAttr(1, 0);
            setDoubleAttr(2, 0);
            setDoubleAttr(3, 0);
            return;
        }

        //
        // The metrics are in the format key=value&key=value...
        //
        int endPos;
        // Each pass reads one key=value pair. The loop stops when fewer than three characters
        // remain, the shortest possible pair such as "w=1".
        for (int i = 0; i < metrics.length() - 2; i = endPos + 1)
        {
            int startPos = metrics.indexOf((int)'=', i);
            if (startPos == -1)
                break;

            endPos = metrics.indexOf((int)'&', startPos);
            if (endPos == -1)
                endPos = metrics.length();

            // Values must be integers. Any other text throws NumberFormatException out of this
            // method.
            int value = Integer.parseInt(metrics.substring(startPos + 1, endPos));
            // The key is read from its first character, and only keys starting with 'v' look at a
            // second character. For example, "vl=10&vt=20&vw=300&vh=200&w=400&h=300" sets
            // attributes 0, 1, 2 and 3 to 10, 20, 300 and 200, attribute 31 to 400 and attribute
            // 32 to 300. Keys that are not recognised are ignored.
            switch (metrics.charAt(i))
            {
                case 'h':
                    setDoubleAttr(32, value);
                    break;
                case 'v':
                    switch (metrics.charAt(i + 1))
                    {
                        case 'h':
                            setDoubleAttr(3, value);
                            break;
                        case 'l':
                            setDoubleAttr(0, value);
                            break;
                        case 't':
                            setDoubleAttr(1, value);
                            break;
                        case 'w':
                            setDoubleAttr(2, value);
                            break;
                    }
                    break;
                case 'w':
                    setDoubleAttr(31, value);
                    break;
            }
        }
    }

    /// <summary>
    /// Returns the image map unchanged.
    /// </summary>
    /// <param name="map">The image map.</param>
    /// <param name="disableImageMapOnPan">Not used.</param>
    /// <returns>The image map.</returns>
    public String makeDelayedMap(String map, boolean disableImageMapOnPan)
    {
        return map;
    }

    /// <summary>
    /// Returns the image map unchanged.
    /// </summary>
    /// <param name="map">The image map.</param>
    /// <returns>The image map.</returns>
    public String makeDelayedMap(String map)
    {
        return makeDelayedMap(map, false);
    }


    private String encodeUrl(HttpServletResponse response, String url)
    {
        return (null != response) ? response.encodeURL(url) : url;
    }

    //
    // Build a callback URL to this page using the the current HTTP query string
    //
    private String buildCallbackUrl(HttpServletResponse response, String extraQueries)
    {
        String queryString = (null != request) ? request.getQueryString() : null;
        if (null == queryString)
            queryString = "";
        //
        // Remove everything from the first RalriTiaChartImage or cdLoopBack parameter
        // onwards, as these parameters are used for updating the chart.
        //
        int qPos = queryString.indexOf("RalriTiaChartImage");
        int lPos = queryString.indexOf("cdLoopBack");
        if (qPos == -1 || (lPos != -1 && lPos < qPos))
            qPos = lPos;
        if (qPos != -1)
            queryString = queryString.substring(0, qPos);
        //
        // Otherwise truncate long query strings to 256 characters.
        //
        else if (queryString.length() > 1)
        {
            // Strings longer than 258 characters are cut to 256 characters before the trailing "&"
            // is added.
            if (queryString.length() > 258)
                queryString = queryString.substring(0, 256) + "20";
            queryString = queryString + "&";
        }

        //
        // Append the extra query parameters
        //
        queryString = queryString + extraQueries;

        //
        // Prepend the "?".
        //
        if (queryString.charAt(0) != '?')
            queryString = '?' + queryString;

        //
        // The URL is placed inside a single quoted HTML attribute, so the "'" character is
        // encoded as "%27".
        //
        queryString = replaceChars(queryString, '\'', "%27");

        return encodeUrl(response, ((null != request) ? request.getRequestURI() : "") + queryString);
    }

    //
    // Strip leading text before the first markup from a HTML string
    //
    private String stripLeadingMarkup(String html)
    {
        if (MathUtil.isNullOrEmpty(html))
            return html;

        //
        // Skip leading spaces and tabs
        //
        String chars = " \t";
        int startTrim = 0;
        // Only spaces and tabs count as leading blanks. Newlines are not skipped here and are
        // handled by the search for "<" below.
        while ((startTrim < html.length()) && (chars.indexOf(html.charAt(startTrim)) != -1))
            ++startTrim;

        // A blank string, or one whose first non-blank character is "<", is returned unchanged,
        // leading blanks included.
        if ((startTrim >= html.length()) || html.charAt(startTrim) == '<')
            // End with blank, or starts with "<". No need to trim.
            return html;

        // Locate the first '<' character
        int p = html.indexOf((int)'<');
        if (p < 0)
            // Not found - the input is all text.
            return "";

        // Strip the beginning of the input
        return html.substring(p);
    }


    /// <summary>
    /// Render HTML for displaying the viewer.
    /// </summary>
    /// <param name="response">The HttpServletResponse for this request.</param>
    /// <param name="attr">Custom HTML attributes to be added to the &lt;img&gt; tag of the viewer.</param>
    /// <returns>The HTML to render the viewer.</returns>
    public String renderHTML(HttpServletResponse response, String attr)
    {
        // This must run before encodeState below because it loads the chart metrics into the
        // attributes being saved.
        String imageUrl = buildImageDataUrl();
        // Pending axes are resolved before the state is encoded, so their derived full ranges are
        // included in the hidden field.
        applyPendingAxes();

        StringBuffer ret = new StringBuffer(2048);

        //
        // The state of the viewer is stored in a hidden field with id "<viewer id>_JsChartViewerState".
        // The hidden field is in the HTML even when it is empty.
        //
        String stateTag = chartId + "_JsChartViewerState";
        // The state sits in a single-quoted attribute, so "&" and "'" are escaped for HTML. The
        // field is written even when the state is empty, so the client always finds it.
        ret.append(
            "<input type='hidden' id='" + stateTag + "' name='" + stateTag + "' value='" +
            replaceChars(replaceChars(encodeState(), '&', "&amp;"), '\'', "&#39;") + "' />");

        //
        // Similarly, The call back URL is stored in a hidden field with id "<viewer id>_callBackURL"
        //
        String urlTag = chartId + "_callBackURL";
        // The callback URL is not HTML-escaped here. buildCallbackUrl has already encoded "'" as
        // %27.
        ret.append("<input type='hidden' id='" + urlTag + "' name='" + urlTag +
            "' value='" + buildCallbackUrl(response, "cdLoopBack=1") + "' />");

        //
        // Save the chart model for the ChartViewer Javascript library.
        //
        if (!MathUtil.isNullOrEmpty(chartModel))
        {
            String modelId = chartId + "_chartModel";
            ret.append("<script type='text/javascript'>window." +
                modelId + "=" + chartModel + ";</script>");
        }

        //
        // Image map for the chart
        //
        String imageMapId = "map_" + chartId;
        if (!MathUtil.isNullOrEmpty(imageMap))
        {
            ret.append("<map id='" + imageMapId + "' name='" +  imageMapId + "'>");
            ret.append(imageMap);
            ret.append("</map>");
        }

        //
        // Build the <img> element
        //
        if (wrapped)
        {
            ret.append("<div id='");
            ret.append(chartId);
            ret.append("_root' style='position:relative;display:inline-block;'>");
        }
        ret.append("<img id='" + chartId + "' src='" +
            replaceChars(imageUrl == null ? "" : encodeUrl(response, imageUrl), '\'', "%27") + "' border='0'");
        if (wrapped)
            ret.append(" align='top'");
        if (!MathUtil.isNullOrEmpty(attr))
            //
            // Add custom attributes, such as width, height and onmousemove
            //
            ret.append(' ').append(attr);
        if (!MathUtil.isNullOrEmpty(imageMap))
            //
            // Associate the image map with the image.
            //
            ret.append(" usemap='#" + imageMapId + '\'');
        //
        // Add <img> width and height attributes, if available
        //
        double wid = getDoubleAttr(31, 0);
        double hei = getDoubleAttr(32, 0);
        // Width and height are written only when both are positive. They come from the chart
        // metrics, attributes 31 and 32, which buildImageDataUrl fills in.
        if (wid > 0 && hei > 0)
            ret.append(" width='" + wid + "' height='" + hei + '\'');

        // The onload handler initialises the viewer only when the ChartViewer library object
        // window._jcv exists, so the image still shows without the script.
        ret.append(" onload='(function(j,i){if(j&&j.initChart)j.initChart(i);})(window._jcv,this.id)'");
        ret.append('>');
        if (wrapped)
            ret.append("</div>");

        return ret.toString();
    }

    /// <summary>
    /// Render HTML for displaying the viewer.
    /// </summary>
    /// <param name="pageContext">The pageContext for this request.</param>
    /// <param name="attr">Custom HTML attributes to be added to the &lt;img&gt; tag of the viewer.</param>
    /// <returns>The HTML to render the viewer.</returns>
    public String renderHTML(PageContext pageContext, String attr)
    {
        return renderHTML((HttpServletResponse)pageContext.getResponse(), attr);
    }

    /// <summary>
    /// Render HTML for displaying the viewer.
    /// </summary>
    /// <param name="response">The HttpServletResponse for this request.</param>
    /// <returns>The HTML to render the viewer.</returns>
    public String renderHTML(HttpServletResponse response)
    {
        return this.renderHTML(response, null);
    }

    /// <summary>
    /// Render HTML for displaying the viewer.
    /// </summary>
    /// <param name="pageContext">The pageContext for this request.</param>
    /// <returns>The HTML to render the viewer.</returns>
    public String renderHTML(PageContext pageContext)
    {
        return renderHTML((HttpServletResponse)pageContext.getResponse());
    }

    /// <summary>
    /// Write a chart image to a browser response preceded by a HTTP header.
    /// </summary>
    /// <param name="response">The HTTP response to write to.</param>
    /// <param name="image">The image data.</param>
    /// <param name="filename">The browser default filename when the image is saved.</param>
    /// <param name="attachment">Whether the image should be stored as attachment.</param>
    /// <returns>Always true.</returns>
    public static boolean streamChart(HttpServletResponse response, byte[] image,
        String filename, boolean attachment)
    {
        // A null response or image writes nothing but still returns true.
        try
        {
            if ((null != response) && (null != image))
                GetSessionImage.writeImageResponse(null, response, image,
                    filename, attachment);
        }
        catch (IOException e)
        {
            // Checked exceptions are rethrown unchanged, as in the other streamChart methods.
            throw sneakyThrow(e);
        }

        return true;
    }

    /// <summary>
    /// Write a chart image to a browser response preceded by a HTTP header.
    /// </summary>
    /// <param name="pageContext">The pageContext for this request.</param>
    /// <param name="image">The image data.</param>
    /// <param name="filename">The browser default filename when the image is saved.</param>
    /// <param name="attachment">Whether the image should be stored as attachment.</param>
    /// <returns>Always true.</returns>
    public static boolean streamChart(PageContext pageContext, byte[] image,
        String filename, boolean attachment)
    {
        return streamChart((HttpServletResponse)pageContext.getResponse(), image, filename,
            attachment);
    }

    /// <summary>
    /// Write a chart image to a browser response preceded by a HTTP header.
    /// </summary>
    /// <param name="response">The HTTP response to write to.</param>
    /// <param name="image">The image data.</param>
    /// <param name="filename">The browser default filename when the image is saved.</param>
    /// <returns>Always true.</returns>
    public static boolean streamChart(HttpServletResponse response, byte[] image, String filename)
    {
        return streamChart(response, image, filename, false);
    }

    /// <summary>
    /// Write a chart image to a browser response preceded by a HTTP header.
    /// </summary>
    /// <param name="pageContext">The pageContext for this request.</param>
    /// <param name="image">The image data.</param>
    /// <param name="filename">The browser default filename when the image is saved.</param>
    /// <returns>Always true.</returns>
    public static boolean streamChart(PageContext pageContext, byte[] image, String filename)
    {
        return streamChart((HttpServletResponse)pageContext.getResponse(), image, filename);
    }

    /// <summary>
    /// Write a chart image to a browser response preceded by a HTTP header.
    /// </summary>
    /// <param name="response">The HTTP response to write to.</param>
    /// <param name="image">The image data.</param>
    /// <returns>Always true.</returns>
    public static boolean streamChart(HttpServletResponse response, byte[] image)
    {
        return streamChart(response, image, null, false);
    }

    /// <summary>
    /// Write a chart image to a browser response preceded by a HTTP header.
    /// </summary>
    /// <param name="pageContext">The pageContext for this request.</param>
    /// <param name="image">The image data.</param>
    /// <returns>Always true.</returns>
    public static boolean streamChart(PageContext pageContext, byte[] image)
    {
        return streamChart((HttpServletResponse)pageContext.getResponse(), image);
    }

    /// <summary>
    /// Stream the chart to the client. If the viewer has a chart, the chart image is streamed
    /// directly. Otherwise, the request is forwarded to the image URL.
    /// </summary>
    /// <param name="response">The HTTP response to write to.</param>
    /// <param name="filename">The browser default filename when the image is saved.</param>
    /// <returns>Always true.</returns>
    public boolean streamChart(HttpServletResponse response, String filename)
    {
        try
        {
            // Attachment requests without a filename pass "[auto]" to writeImageResponse.
            if (isAttachmentRequest() && (null == filename))
                filename = "[auto]";

            // If a chart is set, it is rendered here in the stored format. Otherwise the request
            // is forwarded to the image URL, which then must be set.
            if (null != chart)
            {
                //
                // Stream chart directly
                //
                GetSessionImage.writeImageResponse(request, response,
                    chart.makeChart2(imageType), filename, isAttachmentRequest());
            }
            else
            {
                //
                // Forward to the image URL to stream the chart.
                //
                try
                {
                    request.getRequestDispatcher(getImageUrl()).forward(request, response);
                }
                catch (ServletException e)
                {
                    // ServletException is wrapped in an IOException, keeping only its message.
                    throw new IOException(e.getMessage());
                }
            }

            return true;
        }
        catch (Throwable t)
        {
            // Checked exceptions are rethrown unchanged even though this method declares none.
            throw sneakyThrow(t);
        }
    }

    /// <summary>
    /// Stream the chart to the client.
    /// </summary>
    /// <param name="response">The HTTP response to write to.</param>
    /// <returns>Always true.</returns>
    public boolean streamChart(HttpServletResponse response)
    {
        return this.streamChart(response, (String)null);
    }

    /// <summary>
    /// Same as streamChart.
    /// </summary>
    /// <param name="response">The HTTP response to write to.</param>
    /// <param name="filename">The browser default filename when the image is saved.</param>
    /// <returns>Always true.</returns>
    public boolean streamChart2(HttpServletResponse response, String filename)
    {
        return this.streamChart(response, filename);
    }

    /// <summary>
    /// Same as streamChart.
    /// </summary>
    /// <param name="response">The HTTP response to write to.</param>
    /// <returns>Always true.</returns>
    public boolean streamChart2(HttpServletResponse response)
    {
        return this.streamChart(response, (String)null);
    }

    //
    // Multi-replace function. Replaces multiple characters with the given string.
    //
    private static String replaceChars(String str, char oldChar, String p)
    {
        // This shortcut returns the same instance when there is nothing to replace. A null str or
        // p throws.
        if (str.indexOf(oldChar) == -1)
            return str;

        int newCharLength = p.length();
        // For a one-character replacement, String.replace does the work without a buffer. Longer
        // replacements are built char by char below.
        if (newCharLength - 1 == 0)
            return str.replace(oldChar, p.charAt(0));

        StringBuffer ret = new StringBuffer(str.length() * 2);
        int i = 0;
        for (int len = str.length(); i < len; ++i)
        {
            char ch = str.charAt(i);
            if (ch == oldChar)
                ret.append(p);
            else
                ret.append(ch);
        }

        return ret.toString();
    }

    private String buildPartialUpdateHtml(HttpServletResponse response, String imageUrl,
        String imageMap, String msg, int duration)
    {
        StringBuffer html = new StringBuffer(1024);

        //
        // The script and map are in CD_SCRIPT and CD_MAP HTML comment blocks. The ">" character
        // in the state is escaped so the state cannot end the comment.
        //
        html.append("<body>");
        html.append("<!--CD_SCRIPT this.decodeState(\"");
        // The state goes into a double-quoted JavaScript string inside an HTML comment.
        // Backslashes are escaped first so the later escapes are not doubled, then quotes are
        // escaped, then ">" is escaped so "-->" cannot close the comment.
        html.append(replaceChars(replaceChars(replaceChars(encodeState(), '\\', "\\\\"), '"',
            "\\\""), '>', "\\x3E"));
        html.append("\");");

        //
        // Message box
        //
        if (!MathUtil.isNullOrEmpty(msg))
        {
            html.append("imgObj.onUpdateCompleted=function() {this._jcv.msgBox(\"");
            // The message is escaped for a double-quoted JavaScript string. Only quotes,
            // backslashes, CR and LF are escaped.
            for (int i = 0; i < msg.length(); ++i)
            {
                char c = msg.charAt(i);
                switch (c)
                {
                    case '"':
                        html.append("\\\"");
                        break;
                    case '\\':
                        html.append("\\\\");
                        break;
                    case '\n':
                        html.append("\\n");
                        break;
                    case '\r':
                        html.append("\\r");
                        break;
                    default:
                        html.append(c);
                        break;
                }
            }
            html.append("\",").append(duration).append(");};");
        }

        //
        // Load the new image, or report that there is no image.
        //
        if (!MathUtil.isNullOrEmpty(imageUrl))
            html.append("imgBuffer.src=\"").append(replaceChars(encodeUrl(response, imageUrl), '"', "%22")).append("\";");
        else
            html.append("this.onPartialLoad(false);");
        //
        // Chart model
        //
        html.append("window." + chartId + "_pending_chartModel=" +
            (MathUtil.isNullOrEmpty(chartModel) ? "{}" : chartModel) + ";");
        html.append(" CD_SCRIPT-->");

        //
        // Image map
        //
        if (!MathUtil.isNullOrEmpty(imageMap))
            html.append("<!--CD_MAP " + imageMap + " CD_MAP-->");

        html.append("</body>");

        return html.toString();
    }

    /// <summary>
    /// Output the updated chart to the client. If the request is a stream or attachment request,
    /// the chart image is streamed. Otherwise, the HTML for the partial update of the viewer is
    /// output.
    /// </summary>
    /// <param name="response">The HttpServletResponse for this request.</param>
    /// <param name="msg">The JavaScript message to display.</param>
    /// <param name="msgDuration">Duration in millisecond for display.</param>
    public void partialUpdateChart(HttpServletResponse response, String msg, int msgDuration)
    {
        try
        {
            if (null == response)
                return;

            //
            // Check if RalriTia is streaming an image. If it is, streamChart will handle it.
            //
            if (isAttachmentRequest() || isStreamRequest())
            {
                streamChart(response);
                return;
            }

            // buildImageDataUrl is called before the HTML is built because it also refreshes the
            // chart metrics.
            String htmlBody = buildPartialUpdateHtml(response, buildImageDataUrl(), imageMap, msg,
                msgDuration);

            try
            {
                OutputStream os = response.getOutputStream();
                // The content type is set after getOutputStream, but before any bytes are written,
                // so it still takes effect.
                response.setContentType("text/html; charset=utf-8");
                os.write(htmlBody.getBytes("UTF8"));
            }
            catch (IllegalStateException e)
            {
                java.io.PrintWriter w = null;
                try
                {
                    w = response.getWriter();
                    w.write(htmlBody);
                }
                catch (Exception ex)
                {
                    throw e;
                }
            }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /// <summary>
    /// Output the updated chart to the client.
    /// </summary>
    /// <param name="pageContext">The PageContext for this request.</param>
    /// <param name="msg">The JavaScript message to display.</param>
    /// <param name="msgDuration">Duration in millisecond for display.</param>
    public void partialUpdateChart(PageContext pageContext, String msg, int msgDuration)
    {
        partialUpdateChart((HttpServletResponse)pageContext.getResponse(), msg, msgDuration);
    }

    /// <summary>
    /// Output the updated chart to the client.
    /// </summary>
    /// <param name="response">The HttpServletResponse for this request.</param>
    /// <param name="msg">The JavaScript message to display.</param>
    public void partialUpdateChart(HttpServletResponse response, String msg)
    {
        partialUpdateChart(response, msg, 0);
    }

    /// <summary>
    /// Output the updated chart to the client.
    /// </summary>
    /// <param name="pageContext">The PageContext for this request.</param>
    /// <param name="msg">The JavaScript message to display.</param>
    public void partialUpdateChart(PageContext pageContext, String msg)
    {
        partialUpdateChart(pageContext, msg, 0);
    }

    /// <summary>
    /// Output the updated chart to the client.
    /// </summary>
    /// <param name="response">The HttpServletResponse for this request.</param>
    public void partialUpdateChart(HttpServletResponse response)
    {
        partialUpdateChart(response, null, 0);
    }

    /// <summary>
    /// Output the updated chart to the client.
    /// </summary>
    /// <param name="pageContext">The PageContext for this request.</param>
    public void partialUpdateChart(PageContext pageContext)
    {
        partialUpdateChart(pageContext, null, 0);
    }

    /// <summary>
    /// Check if chartViewer is requesting that RalriTia to stream a chart image using the
    /// "direct image" mode.
    /// </summary>
    /// <param name="request">The HttpServletRequest for this request.</param>
    /// <returns>
    /// True if chartViewer is requesting that RalriTia to stream a chart using the "direct image"
    /// mode.
    /// </returns>
    public static boolean isStreamRequest(ServletRequest request)
    {
        if ((null != request) && (null != request.getParameter("cdDirectStream")))
            return true;

        return false;
    }

    /// <summary>
    /// Check if chartViewer is requesting that RalriTia to stream a chart image using the
    /// "direct image" mode.
    /// </summary>
    /// <param name="pageContext">The PageContext for this request.</param>
    /// <returns>
    /// True if chartViewer is requesting that RalriTia to stream a chart using the "direct image"
    /// mode.
    /// </returns>
    public static boolean isStreamRequest(PageContext pageContext)
    {
        return isStreamRequest(pageContext.getRequest());
    }

    /// <summary>
    /// Check if chartViewer is requesting that RalriTia to stream a chart image using the
    /// "direct image" mode.
    /// </summary>
    /// <returns>
    /// True if chartViewer is requesting that RalriTia to stream a chart using the "direct image"
    /// mode.
    /// </returns>
    public boolean isStreamRequest()
    {
        return isStreamRequest(request);
    }

    /// <summary>
    /// Check if chartViewer is requesting that RalriTia to perform partial update of the
    /// chart image.
    /// </summary>
    /// <param name="request">The HttpServletRequest for this request.</param>
    /// <returns>
    /// True if chartViewer is requesting that RalriTia to perform a partial update of the chart
    /// image.
    /// </returns>
    public static boolean isPartialUpdateRequest(ServletRequest request)
    {
        if ((null != request) && (null != request.getParameter("cdPartialUpdate")))
            return true;

        return false;
    }

    /// <summary>
    /// Check if chartViewer is requesting that RalriTia to perform partial update of the
    /// chart image.
    /// </summary>
    /// <param name="pageContext">The PageContext for this request.</param>
    /// <returns>
    /// True if chartViewer is requesting that RalriTia to perform a partial update of the chart
    /// image.
    /// </returns>
    public static boolean isPartialUpdateRequest(PageContext pageContext)
    {
        return isPartialUpdateRequest(pageContext.getRequest());
    }

    /// <summary>
    /// Check if chartViewer is requesting that RalriTia to perform partial update of the
    /// chart image.
    /// </summary>
    /// <returns>
    /// True if chartViewer is requesting that RalriTia to perform a partial update of the chart
    /// image.
    /// </returns>
    public boolean isPartialUpdateRequest()
    {
        return isPartialUpdateRequest(request);
    }

    /// <summary>
    /// Check if chartViewer is requesting that RalriTia to perform a full update of the
    /// chart image and its HTML controls.
    /// </summary>
    /// <param name="request">The HttpServletRequest for this request.</param>
    /// <returns>
    /// True if chartViewer is requesting that RalriTia to perform a full update of the chart
    /// image.
    /// </returns>
    public static boolean isFullUpdateRequest(ServletRequest request)
    {
        if (null == request)
            return false;

        if (isPartialUpdateRequest(request))
            return false;

        // Any parameter ending in _JsChartViewerState counts, whatever viewer id it belongs to.
        // Partial updates are excluded first.
        for (Iterator i = request.getParameterMap().keySet().iterator(); i.hasNext();)
        {
            String key = (String)i.next();
            if ((key != null) && (key.endsWith("_JsChartViewerState")))
                return true;
        }
        return false;
    }

    /// <summary>
    /// Check if chartViewer is requesting that RalriTia to perform a full update of the
    /// chart image and its HTML controls.
    /// </summary>
    /// <param name="pageContext">The PageContext for this request.</param>
    /// <returns>
    /// True if chartViewer is requesting that RalriTia to perform a full update of the chart
    /// image.
    /// </returns>
    public static boolean isFullUpdateRequest(PageContext pageContext)
    {
        return isFullUpdateRequest(pageContext.getRequest());
    }

    /// <summary>
    /// Check if chartViewer is requesting that RalriTia to perform a full update of the
    /// chart image and its HTML controls.
    /// </summary>
    /// <returns>
    /// True if chartViewer is requesting that RalriTia to perform a full update of the chart
    /// image.
    /// </returns>
    public boolean isFullUpdateRequest()
    {
        return isFullUpdateRequest(request);
    }

    /// <summary>
    /// test if the client is requesting the image to be stored as an attachment.
    /// </summary>
    /// <returns>
    /// true if the request is for storing the image as an attachment, false otherwise.
    /// </returns>
    public boolean isAttachmentRequest()
    {
        if ((null != request) && (null != request.getParameter("cdAttachment")))
            return true;

        return false;
    }

    /// <summary>
    /// Get the sender's client id (the chart id of the chart that sent the current request).
    /// </summary>
    /// <param name="request">The HttpServletRequest for this request.</param>
    /// <returns>The client id of the chart sending the request.</returns>
    public static String getSenderClientId(ServletRequest request)
    {
        if (null == request)
            return null;

        // A partial-update id takes precedence over a direct-stream id. If neither parameter is
        // present, the result is null.
        String id = request.getParameter("cdPartialUpdate");
        if (null == id)
            id = request.getParameter("cdDirectStream");
        return id;
    }

    /// <summary>
    /// Get the sender's client id (the chart id of the chart that sent the current request).
    /// </summary>
    /// <param name="pageContext">The PageContext for this request.</param>
    /// <returns>The client id of the chart sending the request.</returns>
    public static String getSenderClientId(PageContext pageContext)
    {
        return getSenderClientId(pageContext.getRequest());
    }

    /// <summary>
    /// Get the sender's client id (the chart id of the chart that sent the current request).
    /// </summary>
    /// <returns>The client id of the chart sending the request.</returns>
    public String getSenderClientId()
    {
        return getSenderClientId(request);
    }

    /// <summary>
    /// Test if the current request is caused by a change of viewport (scrolling or zooming).
    /// </summary>
    /// <returns>true if chart update was caused by change of viewport, false otherwise.</returns>
    public boolean isViewPortChangedEvent()
    {
        // Attribute 25 is non-zero only when it comes from the posted state of the current
        // request. encodeState clears it.
        if (getDoubleAttr(25, 0) != 0)
            return true;

        return false;
    }

    //
    // The attributes and custom attributes are stored in a HashMap indexed by number and string
    // respectively.
    //
    private HashMap attributes = new HashMap();
    private HashMap customAttrs = new HashMap();

    //
    // Save entries in a hash map to a string.
    //
    private void appendEntries(StringBuffer ret, HashMap hashMap, char separator)
    {
        if ((null == hashMap) || (hashMap.size() == 0))
            return;
        int orgLength = ret.length();

        for (Iterator i = hashMap.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)i.next();
            Object value = entry.getValue();
            if (value != null)
            {
                //
                // Each entry has the following format:
                //
                // <entry-name>*<entry-data><separator-char>
                //
                ret.append(entry.getKey().toString());
                // A single "*" marks a number and "**" marks a string. parseEntry tells them apart
                // by the character after the first asterisk.
                if (value instanceof Number)
                {
                    ret.append("*");
                    //
                    // Number values are saved as double
                    //
                    double dblValue = ((Number)value).doubleValue();
                    // Whole numbers are written without a decimal point, so 3.0 becomes "3" and
                    // 2.5 stays "2.5". The range check keeps the long cast from saturating for
                    // values beyond the long range.
                    if ((dblValue == Math.floor(dblValue)) && (dblValue <= 9223372036854775807.0)
                        && (dblValue >= -9223372036854775808.0))
                        ret.append((long)dblValue);
                    else
                        ret.append(dblValue);
                }
                else
                {
                    ret.append("**");
                    //
                    // Other values are saved as strings
                    //
                    ret.append(value.toString());
                }
                // A null value writes nothing at all, so setting an attribute to null removes it
                // from the encoded state.
                ret.append(separator);
            }
        }

        //
        // Remove trailing separator
        //
        if (ret.length() > orgLength)
            ret.deleteCharAt(ret.length() - 1);
    }

    //
    // Parse an entry. Returns the entry key, and set the value in valueHolder[0]. Numbers are
    // saved to a Double object. String values are saved to a String object.
    //
    private String parseEntry(String entry, Object[] valueHolder)
    {
        int asterisk = entry.indexOf((int)'*');
        // No asterisk, or an asterisk as the last character, yields a null key and null value. In
        // decodeState, Integer.parseInt(null) then throws and the entry is skipped.
        if ((asterisk == -1) || (asterisk == entry.length() - 1))
        {
            valueHolder[0] = null;
            return null;
        }

        if (entry.charAt(asterisk + 1) == '*')
        {
            //
            // Strings have the format <key>**<string>
            //
            valueHolder[0] = (entry.length() > asterisk - 2) ? entry.substring(asterisk + 2) :
                "";
        }
        else
        {
            //
            // Numbers have the format <key>*<double>
            //
            double d = Double.parseDouble(entry.substring(asterisk + 1));
            // NaN is stored as 0 so that later numeric reads never see NaN. A non-numeric number
            // text throws NumberFormatException to the caller.
            valueHolder[0] = new Double(Double.isNaN(d) ? 0 : d);
        }

        // The key is everything before the first asterisk, so keys cannot contain "*". String
        // values may contain asterisks because only the first one is looked at.
        return entry.substring(0, asterisk);
    }

    //
    // Populate the attributes and custom attributes from a state string
    //
    private void decodeState(String stateString)
    {
        // Both maps are emptied first, so a posted state replaces any earlier state instead of
        // merging with it.
        attributes.clear();
        customAttrs.clear();
        if (MathUtil.isNullOrEmpty(stateString))
            return;

        //
        // Each entry is separated by the \x1e character in the format <key>*<number> or
        // <key>**<string>
        //
        Object[] valueHolder = new Object[1];
        // StringTokenizer skips empty tokens, so repeated separators do not create empty entries.
        StringTokenizer st = new StringTokenizer(stateString, "\u001e");
        while (st.hasMoreTokens())
        {
            try
            {
                //
                // Parse an entry, add it to the hash map
                //
                int key = Integer.parseInt(parseEntry(st.nextToken(), valueHolder));
                // Entries with key 23 are dropped on decoding and are never restored from posted
                // state.
                if (key == 23)
                {
                   //
                   // Key 23 is skipped
                   //
                   continue;
                }
                Object value = valueHolder[0];
                // Key 24 is the nested custom attribute list. Its value is the rest of the entry
                // after "24**", split on \x1f into name*number or name**string entries.
                if (key == 24)
                {
                    //
                    // Key 24 holds the custom attributes, separated by the \x1f character
                    //
                    StringTokenizer st2 = new StringTokenizer(value.toString(), "\u001f");
                    while (st2.hasMoreTokens())
                    {
                        //
                        // Parse a user attr, add it to the custom attr hash map
                        //
                        String name = parseEntry(st2.nextToken(), valueHolder);
                        // A custom entry without an asterisk is stored under a null name with a
                        // null value rather than skipped.
                        customAttrs.put(name, valueHolder[0]);
                    }
                }
                else
                {
                    //
                    // Add value to the attributes hash map
                    //
                    attributes.put(key, value);
                }
            }
            catch (Exception e)
            {
                // Malformed entries are skipped
            }
        }
    }

    //
    // Encode attributes and custom attributes to a string
    //
    private String encodeState()
    {
        //
        // The viewport changed flag (attribute 25) is only for the current request and is not
        // saved in the state.
        //
        setStringAttr(25, null);
        StringBuffer ret = new StringBuffer(1024);

        //
        // Encode all the attributes. Each entry is separated by the \x1e character in the
        // format <key>*<number> or <key>**<string>
        //
        appendEntries(ret, attributes, '\u001e');
        // For example, custom attributes x_min="5" and x_max="25" would add
        // "\x1e24**x_min**5\x1fx_max**25". Entry order follows HashMap iteration and is not fixed.
        if (customAttrs.size() > 0)
        {
            //
            // Encode custom attr list as attr id 24, with entries separated by the \x1f character.
            //
            if (ret.length() > 0)
                ret.append('\u001e');
            ret.append(24);
            ret.append("**");
            appendEntries(ret, customAttrs, '\u001f');
        }

        return ret.toString();
    }

    private Object getAttr(int id)
    {
        return attributes.get(id);
    }

    private double getDoubleAttr(int id, double defVal)
    {
        Object ret = getAttr(id);
        if (ret == null)
            return defVal;

        try {
            // Values decoded from state are Doubles, and values set in code are boxed doubles. A
            // string value is parsed instead, and a parse failure or any other value type falls
            // back to defVal.
            return (ret instanceof String) ? Double.parseDouble((String)ret) : (Double)ret;
        }
        catch (Exception e) {
        }
        return defVal;
    }

    private String getStringAttr(int id, String defVal)
    {
        Object ret = getAttr(id);
        return (ret == null) ? defVal : ret.toString();
    }

    private void setDoubleAttr(int id, double value)
    {
        attributes.put(id, value);
    }

    private void setStringAttr(int id, String value)
    {
        attributes.put(id, value);
    }

    /// <summary>
    /// Get the zooming-in cursor used by the ChartViewer JavaScript library.
    /// </summary>
    public String getZoomInCursor()
    {
        return getStringAttr(20, null);
    }

    /// <summary>
    /// Set the zooming-in cursor used by the ChartViewer JavaScript library.
    /// </summary>
    /// <param name="cursor">The cursor to use. </param>
    public void setZoomInCursor(String cursor)
    {
        setStringAttr(20, cursor);
    }

    /// <summary>
    /// Get the zooming-out cursor used by the ChartViewer JavaScript library.
    /// </summary>
    public String getZoomOutCursor()
    {
        return getStringAttr(21, null);
    }

    /// <summary>
    /// Set the zooming-out cursor used by the ChartViewer JavaScript library.
    /// </summary>
    /// <param name="cursor">The cursor to use. </param>
    public void setZoomOutCursor(String cursor)
    {
        setStringAttr(21, cursor);
    }

    /// <summary>
    /// Get the no-zooming cursor used by the ChartViewer JavaScript library.
    /// </summary>
    public String getNoZoomCursor()
    {
        return getStringAttr(26, null);
    }

    /// <summary>
    /// Set the no-zooming cursor used by the ChartViewer JavaScript library.
    /// </summary>
    /// <param name="cursor">The cursor to use. </param>
    public void setNoZoomCursor(String cursor)
    {
        setStringAttr(26, cursor);
    }

    /// <summary>
    /// Get the scrolling cursor used by the ChartViewer JavaScript library.
    /// </summary>
    public String getScrollCursor()
    {
        return getStringAttr(22, null);
    }

    /// <summary>
    /// Set the scrolling cursor used by the ChartViewer JavaScript library.
    /// </summary>
    /// <param name="cursor">The cursor to use. </param>
    public void setScrollCursor(String cursor)
    {
        setStringAttr(22, cursor);
    }

    /// <summary>
    /// Get the selection border width used by the ChartViewer JavaScript library.
    /// </summary>
    public int getSelectionBorderWidth()
    {
        return (int)getDoubleAttr(8, 2);
    }

    /// <summary>
    /// Set the selection border width used by the ChartViewer JavaScript library.
    /// </summary>
    /// <param name="width">The width of the selection border in pixels.</param>
    public void setSelectionBorderWidth(int width)
    {
        setDoubleAttr(8, width);
    }

    /// <summary>
    /// Get the selection border color used by the ChartViewer JavaScript library.
    /// </summary>
    public String getSelectionBorderColor()
    {
        return getStringAttr(9, "Black");
    }

    /// <summary>
    /// Set the selection border color used by the ChartViewer JavaScript library.
    /// </summary>
    /// <param name="color">The color of the selection border.</param>
    public void setSelectionBorderColor(String color)
    {
        setStringAttr(9, color);
    }

    /// <summary>
    /// Get the x offset of the view port from the left edge of the full chart as a ratio of
    /// the full chart width.
    /// </summary>
    public double getViewPortLeft()
    {
        return getDoubleAttr(4, 0);
    }

    /// <summary>
    /// Set the x offset of the view port from the left edge of the full chart as a ratio of
    /// the full chart width. The value is clamped to 0 to 1.
    /// </summary>
    /// <param name="value">
    /// The x offset of the view port from the left edge of the full chart as a ratio of the
    /// full chart width.
    /// </param>
    public void setViewPortLeft(double value)
    {
        // The value is clamped to 0..1 here. clampViewPort additionally limits it by the width.
        setDoubleAttr(4, MathUtil.clamp(0, value, 1));
    }

    /// <summary>
    /// Get the x offset of the view port right edge from the left edge of the full chart as a ratio of
    /// the full chart width.
    /// </summary>
    public double getViewPortRight()
    {
        // The width comes from attribute 6 and defaults to 1, so an unset viewport spans 0..1.
        return getViewPortLeft() + getViewPortWidth();
    }

    /// <summary>
    /// Get the y offset of the view port from the top edge of the full chart as a ratio of
    /// the full chart height.
    /// </summary>
    public double getViewPortTop()
    {
        return getDoubleAttr(5, 0);
    }

    /// <summary>
    /// Set the y offset of the view port from the top edge of the full chart as a ratio of
    /// the full chart height. The value is clamped to 0 to 1.
    /// </summary>
    /// <param name="value">
    /// The y offset of the view port from the top edge of the full chart as a ratio of the
    /// full chart height.
    /// </param>
    public void setViewPortTop(double value)
    {
        setDoubleAttr(5, MathUtil.clamp(0, value, 1));
    }

    /// <summary>
    /// Get the y offset of the view port bottom edge from the top edge of the full chart as a ratio of
    /// the full chart height.
    /// </summary>
    public double getViewPortBottom()
    {
        return getViewPortTop() + getViewPortHeight();
    }

    /// <summary>
    /// Get the width of the view port as a ratio to the full chart width.
    /// </summary>
    public double getViewPortWidth()
    {
        return getDoubleAttr(6, 1);
    }

    /// <summary>
    /// Set the width of the view port as a ratio to the full chart width. The value is clamped
    /// to 0 to 1.
    /// </summary>
    /// <param name="value">The width of the view port as a ratio to the full chart width.</param>
    public void setViewPortWidth(double value)
    {
        setDoubleAttr(6, MathUtil.clamp(0, value, 1));
    }

    /// <summary>
    /// Get the height of the view port as a ratio to the full chart height.
    /// </summary>
    public double getViewPortHeight()
    {
        return getDoubleAttr(7, 1);
    }

    /// <summary>
    /// Set the height of the view port as a ratio to the full chart height. The value is clamped
    /// to 0 to 1.
    /// </summary>
    /// <param name="value">The height of the view port as a ratio to the full chart height.</param>
    public void setViewPortHeight(double value)
    {
        setDoubleAttr(7, MathUtil.clamp(0, value, 1));
    }

    /// <summary>
    /// Get the mouse operation mode used by the ChartViewer JavaScript library.
    /// </summary>
    public int getMouseUsage()
    {
        return (int)getDoubleAttr(10, 0);
    }

    /// <summary>
    /// Set the mouse operation mode used by the ChartViewer JavaScript library.
    /// </summary>
    public void setMouseUsage(int value)
    {
        setDoubleAttr(10, value);
    }

    /// <summary>
    /// Get the scrolling direction used by the ChartViewer JavaScript library.
    /// </summary>
    public int getScrollDirection()
    {
        return (int)getDoubleAttr(11, 0);
    }

    /// <summary>
    /// Set the scrolling direction used by the ChartViewer JavaScript library.
    /// </summary>
    public void setScrollDirection(int value)
    {
       setDoubleAttr(11, value);
    }

    /// <summary>
    /// Get the zooming direction used by the ChartViewer JavaScript library.
    /// </summary>
    public int getZoomDirection()
    {
        return (int)getDoubleAttr(12, 0);
    }

    /// <summary>
    /// Set the zooming direction used by the ChartViewer JavaScript library.
    /// </summary>
    public void setZoomDirection(int value)
    {
        setDoubleAttr(12, value);
    }

    /// <summary>
    /// Get the zoom in ratio used by the ChartViewer JavaScript library.
    /// </summary>
    public double getZoomInRatio()
    {
        return getDoubleAttr(13, 2);
    }

    /// <summary>
    /// Set the zoom in ratio used by the ChartViewer JavaScript library.
    /// (Values that are not positive are ignored.)
    /// </summary>
    /// <param name="value">The zoom in ratio.</param>
    public void setZoomInRatio(double value)
    {
        // Zero or negative ratios are ignored and the previous value stays in place.
        if (value > 0)
            setDoubleAttr(13, value);
    }

    /// <summary>
    /// Get the zoom out ratio used by the ChartViewer JavaScript library.
    /// </summary>
    public double getZoomOutRatio()
    {
        return getDoubleAttr(14, 0.5);
    }

    /// <summary>
    /// Set the zoom out ratio used by the ChartViewer JavaScript library.
    /// (Values that are not positive are ignored.)
    /// </summary>
    /// <param name="value">The zoom out ratio.</param>
    public void setZoomOutRatio(double value)
    {
        if (value > 0)
            setDoubleAttr(14, value);
    }

    /// <summary>
    /// Get the zoom out width limit used by the ChartViewer JavaScript library.
    /// </summary>
    public double getZoomOutWidthLimit()
    {
        return getDoubleAttr(16, 1);
    }

    /// <summary>
    /// Set the zoom out width limit used by the ChartViewer JavaScript library.
    /// </summary>
    public void setZoomOutWidthLimit(double value)
    {
        setDoubleAttr(16, value);
    }

    /// <summary>
    /// Get the zoom in width limit used by the ChartViewer JavaScript library.
    /// </summary>
    public double getZoomInWidthLimit()
    {
        return getDoubleAttr(15, 0.01);
    }

    /// <summary>
    /// Set the zoom in width limit used by the ChartViewer JavaScript library.
    /// </summary>
    public void setZoomInWidthLimit(double value)
    {
        setDoubleAttr(15, value);
    }

    /// <summary>
    /// Get the zoom out height limit used by the ChartViewer JavaScript library.
    /// </summary>
    public double getZoomOutHeightLimit()
    {
        return getDoubleAttr(18, 1);
    }

    /// <summary>
    /// Set the zoom out height limit used by the ChartViewer JavaScript library.
    /// </summary>
    public void setZoomOutHeightLimit(double value)
    {
        setDoubleAttr(18, value);
    }

    /// <summary>
    /// Get the zoom in height limit used by the ChartViewer JavaScript library.
    /// </summary>
    public double getZoomInHeightLimit()
    {
        return getDoubleAttr(17, 0.01);
    }

    /// <summary>
    /// Set the zoom in height limit used by the ChartViewer JavaScript library.
    /// </summary>
    public void setZoomInHeightLimit(double value)
    {
        setDoubleAttr(17, value);
    }

    /// <summary>
    /// Get the minimum drag distance used by the ChartViewer JavaScript library.
    /// </summary>
    public int getMinimumDrag()
    {
        return (int)getDoubleAttr(19, 5);
    }

    /// <summary>
    /// Set the minimum drag distance used by the ChartViewer JavaScript library.
    /// </summary>
    /// <param name="minimumDrag">The minimum drag distance in pixels. (Default is 5 pixels.)</param>
    public void setMinimumDrag(int minimumDrag)
    {
        setDoubleAttr(19, minimumDrag);
    }

    /**
     * This records an axis and its attribute prefix so that the full range can be derived once the
     * axis has been drawn.
     */
    private class PendingAxis
    {
        Axis axis;
        String attrName;

        PendingAxis(Axis axis, String attrName)
        {
            this.axis = axis;
            this.attrName = attrName;
        }
    }

    /**
     * This holds axes synced before their full range was known. They are resolved by
     * applyPendingAxes.
     */
    private ArrayList pendingAxes = new ArrayList();

    /// <summary>
    /// Configure the full range for an axis on the chart. The full range is the maximum possible
    /// range in which scrolling is allowed.
    /// </summary>
    /// <param name="attrPrefix">The attribute prefix that identifies the axis.</param>
    /// <param name="lower">The lower limit of the full range for the axis.</param>
    /// <param name="upper">The upper limit of the full range for the axis.</param>
    public void setFullRange(String attrPrefix, double lower, double upper)
    {
        // The range is stored as text custom attributes, so it travels with the encoded state and
        // survives round trips.
        setCustomAttr(attrPrefix + "_min", MathUtil.formatNumber(lower));
        setCustomAttr(attrPrefix + "_max", MathUtil.formatNumber(upper));
    }

    /// <summary>
    /// Configure the full range for an axis on the chart. The full range is the maximum possible
    /// range in which scrolling is allowed.
    /// </summary>
    /// <param name="attrPrefix">The attribute prefix that identifies the axis.</param>
    /// <param name="lower">The lower limit of the full range for the axis.</param>
    /// <param name="upper">The upper limit of the full range for the axis.</param>
    public void setFullRange(String attrPrefix, Date lower, Date upper)
    {
        // Dates are converted to chart time values, so the range matches what setDateScale expects
        // in syncAxis.
        setFullRange(attrPrefix, Chart.CTime(lower), Chart.CTime(upper));
    }

    /// <summary>
    /// Translate from a relative viewport offset (0 to 1) to a data value on an axis.
    /// </summary>
    /// <param name="axisId">The attribute prefix that identifies the axis.</param>
    /// <param name="offset">
    /// The relative viewport offset of the data value to convert (0 for left edge, 1 for
    /// right edge).
    /// </param>
    /// <param name="logScale">
    /// True if the axis uses a logarithmic scale. False if the axis uses a linear scale.
    /// </param>
    public double getValueAtViewPort(String axisId, double offset, boolean logScale)
    {
        applyPendingAxes();
        return valueAtViewPort(axisId, offset, logScale);
    }

    //
    // Translate a viewport offset to a data value using the stored full range only.
    //
    private double valueAtViewPort(String axisId, double offset, boolean logScale)
    {
        double minValue = MathUtil.parseDouble(getCustomAttr(axisId + "_min"));
        double maxValue = MathUtil.parseDouble(getCustomAttr(axisId + "_max"));
        if (minValue == maxValue)
            return minValue;
        // The linear case interpolates directly, so min 0, max 100 and offset 0.25 give 25. The
        // log case interpolates exponents, so min 1, max 1000 and offset 0.5 give 1000^0.5, which
        // is about 31.6. Equal limits return minValue above and avoid a zero-width range.
        return (!logScale) ? (minValue + (maxValue - minValue) * offset) :
            (minValue * Math.pow(Math.abs(maxValue / minValue), offset));
    }

    /// <summary>
    /// Translate from a relative viewport offset (0 to 1) to a data value on a linear scale axis.
    /// </summary>
    /// <param name="axisId">The attribute prefix that identifies the axis.</param>
    /// <param name="offset">
    /// The relative viewport offset of the data value to convert (0 for left edge, 1 for
    /// right edge).
    /// </param>
    /// <returns>The data value.</returns>
    public double getValueAtViewPort(String axisId, double offset)
    {
        return getValueAtViewPort(axisId, offset, false);
    }

    /// <summary>
    /// Translate from a axis data value to a relative viewport offset (0 to 1).
    /// </summary>
    /// <param name="axisId">The attribute prefix that identifies the axis.</param>
    /// <param name="value">The data value of the axis to convert.</param>
    /// <param name="logScale">
    /// True if the axis uses a logarithmic scale. False if the axis uses a linear scale.
    /// </param>
    /// <returns>The relative viewport offset of the data value.</returns>
    public double getViewPortAtValue(String axisId, double value, boolean logScale)
    {
        applyPendingAxes();
        double minValue = MathUtil.parseDouble(getCustomAttr(axisId + "_min"));
        double maxValue = MathUtil.parseDouble(getCustomAttr(axisId + "_max"));
        // This is the inverse of getValueAtViewPort. With min 0 and max 100, the value 25 gives
        // 0.25. With log scale, min 1 and max 1000, the value 31.6 gives about 0.5.
        return (!logScale) ? ((value - minValue) / (maxValue - minValue)) :
            (Math.log(value / minValue) / Math.log(maxValue / minValue));
    }

    /// <summary>
    /// Translate from a axis data value to a relative viewport offset (0 to 1) on a linear scale
    /// axis.
    /// </summary>
    /// <param name="axisId">The attribute prefix that identifies the axis.</param>
    /// <param name="value">The data value of the axis to convert.</param>
    /// <returns>The relative viewport offset of the data value.</returns>
    public double getViewPortAtValue(String axisId, double value)
    {
        return getViewPortAtValue(axisId, value, false);
    }

    /// <summary>
    /// Synchronize a XYChart linear axis with the viewport. If the full range of the axis is
    /// not yet known, it is derived from the axis later.
    /// </summary>
    /// <param name="axisId">The axis ID.</param>
    /// <param name="axis">The XYChart Axis object to work on.</param>
    public void syncLinearAxisWithViewPort(String axisId, Axis axis)
    {
        syncAxis(axis, axisId, 3);
    }

    /// <summary>
    /// Synchronize a XYChart logarithmic axis with the viewport. If the full range of the axis
    /// is not yet known, it is derived from the axis later.
    /// </summary>
    /// <param name="axisId">The axis ID.</param>
    /// <param name="axis">The XYChart Axis object to work on.</param>
    public void syncLogAxisWithViewPort(String axisId, Axis axis)
    {
        syncAxis(axis, axisId, 4);
    }

    /// <summary>
    /// Synchronize a XYChart date/time scale axis with the viewport. If the full range of the
    /// axis is not yet known, it is derived from the axis later.
    /// </summary>
    /// <param name="axisId">The axis ID.</param>
    /// <param name="axis">The XYChart Axis object to work on.</param>
    public void syncDateAxisWithViewPort(String axisId, Axis axis)
    {
        syncAxis(axis, axisId, 5);
    }

    //
    // Synchronize an axis with the viewport. The axisType is 4 for log scale, 5 for date scale
    // and linear scale otherwise.
    //
    private void syncAxis(Axis axis, String attrPrefix, int axisType)
    {
        // The viewport is clamped first so that startPos and endPos always lie within 0..1 and the
        // axis never runs past its full range.
        clampViewPort();
        double minValue = MathUtil.parseDouble(getCustomAttr(attrPrefix + "_min"));
        double maxValue = MathUtil.parseDouble(getCustomAttr(attrPrefix + "_max"));
        // Equal min and max (both missing, for example) mean the full range is unknown. Scaling
        // with it would collapse the axis, so the request is deferred instead.
        if (minValue != maxValue)
        {
            boolean hasHScroll = !axis.isVertical();
            // For a vertical axis the viewport is flipped top to bottom. For example, top 0.2 and
            // height 0.5 give startPos 0.3 and endPos 0.8.
            double startPos = hasHScroll ? getViewPortLeft() :
                (1.0 - getViewPortTop() - getViewPortHeight());
            double endPos = (hasHScroll ? (getViewPortLeft() + getViewPortWidth()) :
                (1.0 - getViewPortTop()));
            switch (axisType)
            {
                case 4:
                    axis.setLogScale(valueAtViewPort(attrPrefix, startPos, true),
                        valueAtViewPort(attrPrefix, endPos, true));
                    break;
                case 5:
                    axis.setDateScale(valueAtViewPort(attrPrefix, startPos, false),
                        valueAtViewPort(attrPrefix, endPos, false));
                    break;
                default:
                    axis.setLinearScale(valueAtViewPort(attrPrefix, startPos, false),
                        valueAtViewPort(attrPrefix, endPos, false));
                    break;
            }

            //
            // Turn off axis rounding to avoid changing the synchronized axis
            //
            axis.setRounding(false, false);
        }
        else
        {
            //
            // Axis range not available yet. We store the request and derive the full range from
            // the axis later.
            //
            pendingAxes.add(new PendingAxis(axis, attrPrefix));
        }
    }

    //
    // Clamp the view port to the valid range.
    //
    private void clampViewPort()
    {
        // Width and height are clamped before left and top because those limits depend on them.
        // For example, width 0.4 and left 0.8 give left 0.6, so left plus width never exceeds 1.
        setViewPortWidth(MathUtil.clamp(0, getViewPortWidth(), 1));
        setViewPortHeight(MathUtil.clamp(0, getViewPortHeight(), 1));
        setViewPortLeft(MathUtil.clamp(0, getViewPortLeft(), 1 - getViewPortWidth()));
        setViewPortTop(MathUtil.clamp(0, getViewPortTop(), 1 - getViewPortHeight()));
    }

    //
    // Apply pending axis sync requests
    //
    private void applyPendingAxes()
    {
        // This runs before the state is encoded in renderHTML and before every value conversion,
        // so ranges derived from a drawn axis are saved and used. The list is cleared afterwards,
        // so calling it again does nothing until syncAxis queues more axes.
        for (int i = 0; i < pendingAxes.size(); ++i)
        {
            PendingAxis x = (PendingAxis)pendingAxes.get(i);
            //
            // Only axes whose full range is still not available are handled.
            //
            double minValue = MathUtil.parseDouble(getCustomAttr(x.attrName + "_min"));
            double maxValue = MathUtil.parseDouble(getCustomAttr(x.attrName + "_max"));
            // Only axes whose _min and _max are still equal are extrapolated. An axis that got its
            // full range in the meantime keeps it and is simply dropped from the list below.
            if (minValue == maxValue)
            {
                boolean hasHScroll = !x.axis.isVertical();
                // Vertical offsets are measured from the top, while axis values grow upward, so
                // the lower edge is flipped. For example, top 0.2 and height 0.5 give startPos
                // 0.3.
                double startPos = hasHScroll ? getViewPortLeft() :
                    (1.0 - getViewPortTop() - getViewPortHeight());
                double extent = hasHScroll ? getViewPortWidth() : getViewPortHeight();
                double currentMin = x.axis.getMinValue();
                double currentMax = x.axis.getMaxValue();
                //
                // The current axis range is the visible part of the full range. Extrapolate the
                // full range from the viewport position.
                //
                double fullMin = (currentMin * (startPos + extent) - currentMax * startPos) / extent;
                setFullRange(x.attrName, fullMin,
                    (currentMax - (1 - startPos - extent) * fullMin) / (startPos + extent));
            }
        }

        //
        // Sync requests are applied
        //
        pendingAxes.clear();
    }

    /// <summary>
    /// Get a custom attribute.
    /// </summary>
    public String getCustomAttr(String name)
    {
        Object ret = customAttrs.get(name);
        return (ret == null) ? null : ret.toString();
    }

    /// <summary>
    /// Set a custom attribute.
    /// </summary>
    public void setCustomAttr(String name, String value)
    {
        customAttrs.put(name, value);
    }

    /// <summary>
    /// Set a custom attribute. Whole numbers are stored without a decimal point.
    /// </summary>
    public void setCustomAttr(String name, double value)
    {
        // Whole numbers are stored without a decimal point, the same way appendEntries writes
        // them. For example, 4.0 is stored as "4".
        if ((value == Math.floor(value)) && (value <= 9223372036854775807.0) &&
            (value >= -9223372036854775808.0))
            setCustomAttr(name, "" + (long)value);
        else
            setCustomAttr(name, "" + value);
    }

    //
    // Rethrows a checked exception without declaring it.
    //
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}
