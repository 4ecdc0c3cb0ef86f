/*
 * Tests run the demo servlet once per class in embedded Jetty, started on port 0, and send real
 * HTTP requests to it through one shared client. Each test asks for the chart page or a related
 * path and checks the returned HTML, the image bytes, the content types and the hidden view-port
 * state field. The session tests need the client's cookies to carry one HTTP session from the page
 * request to the image request. The last test uses WebChartViewer directly, with no request or
 * response, to check how a pending axis range is filled in.
 */
package RalriTia;

import static org.junit.Assert.*;

import demo.WebDemo;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The web helpers in a real servlet container: the example servlet (examples/demo/WebDemo) in
// embedded Jetty on a free localhost port.
public class WebTest
{
    static Server server;
    static String base;
    /**
     * The cookie manager keeps the session cookie between calls, so an image stored by one request
     * can be fetched by the next request.
     */
    static HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    @BeforeClass
    public static void start() throws Exception
    {
        server = WebDemo.start(0);
        // Port 0 lets the system choose the port, so the URL is built from the port the connector
        // actually bound.
        base = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/";
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
    }

    /**
     * A null form sends a GET, and any other form is POSTed as url-encoded fields; the body stays
     * raw bytes so image responses can be checked.
     */
    static HttpResponse<byte[]> send(HttpClient client, String path, String form) throws Exception
    {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path));
        if (form != null)
            b.header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form));
        return client.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    static String text(String path, String form) throws Exception
    {
        return new String(send(http, path, form).body(), StandardCharsets.UTF_8);
    }

    /**
     * Fails with the regex as the message when nothing matches; otherwise returns the first
     * capture group.
     */
    static String find(String regex, String s)
    {
        Matcher m = Pattern.compile(regex).matcher(s);
        assertTrue(regex, m.find());
        return m.group(1);
    }

    /**
     * Reverses the HTML escaping of the field value (&#39; to a quote, &amp; to &) so it can be
     * posted back exactly as sent.
     */
    static String state(String page)
    {
        return find("id='chart1_JsChartViewerState' name='chart1_JsChartViewerState' value='([^']*)'",
            page).replace("&#39;", "'").replace("&amp;", "&");
    }

    static String stateForm(String state)
    {
        return "chart1_JsChartViewerState=" + URLEncoder.encode(state, StandardCharsets.UTF_8);
    }

    /**
     * Bytes 1 to 3 of the standard PNG signature spell "PNG".
     */
    static boolean isPng(byte[] b)
    {
        return b.length > 8 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    @Test
    public void pageHasInlineImageAndImageMap() throws Exception
    {
        String page = text("chart", null);
        assertTrue(isPng(Base64.getDecoder().decode(find("src='data:image/png;base64,([^']+)'", page))));
        assertTrue(page.contains("<map id='map_chart1' name='map_chart1'><area "));
        assertTrue(page.contains("usemap='#map_chart1'"));
        assertTrue(page.contains("width='400"));
    }

    @Test
    public void sessionImageHasTheContentTypeOfItsBytes() throws Exception
    {
        // Indexed by the fmt value; the loop asks only for 0, 1, 2, 5 and 7, so the empty entries
        // are never read.
        String[] types = {"image/png", "image/gif", "image/jpeg", "", "", "image/svg+xml", "",
            "application/pdf"};
        for (int format : new int[] {0, 1, 2, 5, 7})
        {
            assertTrue(text("chart?session=1&fmt=" + format, null).contains("src='getsessionimage?img=chart1'"));
            HttpResponse<byte[]> r = send(http, "getsessionimage?img=chart1", null);
            assertTrue(r.headers().firstValue("Content-Type").get().startsWith(types[format]));
            assertTrue(r.body().length > 100);
        }
    }

    @Test
    public void missingSessionImage() throws Exception
    {
        // A fresh client sends no cookie and so has no session, which must give the error page.
        String page = new String(send(HttpClient.newHttpClient(), "getsessionimage?img=chart1", null)
            .body(), StandardCharsets.UTF_8);
        assertTrue(page.contains("No existing HTTP session"));
        // This request opens a session, so the unknown image name below is reported as not found
        // rather than as a missing session.
        text("chart?session=1", null);
        HttpResponse<byte[]> r = send(http, "getsessionimage?img=none", null);
        assertTrue(new String(r.body(), StandardCharsets.UTF_8).contains("Session image not found"));
        assertTrue(r.headers().firstValue("Content-Type").get().startsWith("text/html"));
    }

    @Test
    public void partialUpdateAnswersTheUpdatedChart() throws Exception
    {
        byte[] first = Base64.getDecoder().decode(find("src='data:image/png;base64,([^']+)'",
            text("chart", null)));
        // The view port scrolled to the right half.
        String answer = text("chart", "cdPartialUpdate=chart1&" + stateForm("4*0.5\u001e6*0.5"));
        assertTrue(answer.startsWith("<body><!--CD_SCRIPT this.decodeState(\""));
        assertTrue(answer.contains("4*0.5"));
        assertTrue(answer.contains("<!--CD_MAP <area "));
        // In a partial update the image comes inside the script, not in an img tag.
        byte[] updated = Base64.getDecoder().decode(find("imgBuffer.src=\"data:image/png;base64,([^\"]+)\"",
            answer));
        assertTrue(isPng(updated));
        // The scrolled view must draw a chart that differs from the first full view.
        assertFalse(java.util.Arrays.equals(first, updated));
    }

    @Test
    public void directStreamIsAnAttachmentWithItsFileName() throws Exception
    {
        HttpResponse<byte[]> r = send(http, "chart?cdDirectStream=chart1&cdAttachment=1", null);
        assertEquals("image/png", r.headers().firstValue("Content-Type").get());
        assertEquals("attachment;filename=chart.png", r.headers().firstValue("Content-Disposition").get());
        assertTrue(isPng(r.body()));
    }

    @Test
    public void viewPortStateRoundTripsThroughTheHiddenField() throws Exception
    {
        String page = text("chart", null);
        String s = state(page);
        assertTrue(s.contains("6*0.5"));
        // Posting the state back unchanged must give the same state and the same inline image.
        String again = text("chart", stateForm(s));
        assertEquals(s, state(again));
        assertEquals(find("src='([^']+)'", page), find("src='([^']+)'", again));
    }

    @Test
    public void pendingAxisGetsItsFullRangeFromTheDrawnAxis()
    {
        // y is synced before its full range is known, then x with a known full range
        WebChartViewer viewer = new WebChartViewer((HttpServletRequest)null, "v");
        XYChart c = new XYChart(400, 250);
        c.setPlotArea(50, 20, 320, 180);
        c.addBarLayer(new double[]{30, 28, 40, 55, 75, 68}, 0x6699cc);
        viewer.syncLinearAxisWithViewPort("y", c.yAxis());
        viewer.setFullRange("x", 0, 5);
        viewer.syncLinearAxisWithViewPort("x", c.xAxis());
        viewer.setChart(c);
        // The y range checks come only after rendering, since y was synced before any full range
        // was set.
        viewer.renderHTML((HttpServletResponse)null);
        // The full range of y is that of the drawn y axis (it shows all of the data)
        assertTrue(c.yAxis().getMaxValue() >= 75);
        assertEquals(c.yAxis().getMinValue(), Double.parseDouble(viewer.getCustomAttr("y_min")), 1e-9);
        assertEquals(c.yAxis().getMaxValue(), Double.parseDouble(viewer.getCustomAttr("y_max")), 1e-9);
    }
}
