package demo;

import RalriTia.GetSessionImage;
import RalriTia.WebChartViewer;
import RalriTia.XYChart;
import java.io.IOException;
import java.net.InetSocketAddress;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

// Example servlet: a bar chart shown by WebChartViewer, inline or stored in the session and served
// by GetSessionImage, with the viewer's partial-update, direct stream and attachment requests.
// main() serves it on http://localhost:<port>/chart (system property "port", default 8080).
// Parameters: fmt = image format id (0 PNG, 1 GIF, 2 JPG, 5 SVG, 7 PDF), session = store the image
// in the session.
public class WebDemo extends HttpServlet
{
    static final double[] DATA = {30, 28, 40, 55, 75, 68, 54, 60, 50, 62, 75, 65};

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        // The id "chart1" must match the session attribute, the img= of the session URL and the
        // cdDirectStream= of the download link.
        WebChartViewer viewer = new WebChartViewer(req, "chart1");
        // First visit: show half of the data; later requests post the viewer state back.
        if (!viewer.isPartialUpdateRequest() && !viewer.isFullUpdateRequest())
            viewer.setViewPortWidth(0.5);

        XYChart c = new XYChart(400, 250);
        c.setPlotArea(50, 20, 320, 180);
        c.addBarLayer(DATA, 0x6699cc);
        // The full range is set before syncing, so the axis shows the view port's part of 0 to 11.
        viewer.setFullRange("x", 0, DATA.length - 1);
        viewer.syncLinearAxisWithViewPort("x", c.xAxis());

        String fmt = req.getParameter("fmt");
        int format = (fmt == null) ? 0 : Integer.parseInt(fmt);
        viewer.setChart(c, format);
        if (req.getParameter("session") != null)
        {
            // The bytes are stored under the name that the image URL asks GetSessionImage for.
            req.getSession().setAttribute("chart1", c.makeChart2(format));
            viewer.setImageUrl("getsessionimage?img=chart1");
        }
        viewer.setImageMap(c.getHTMLImageMap("", "", "title='{value}'"));

        // The viewer's own requests: partial update, or a direct stream (as an attachment when
        // cdAttachment is given, named after this servlet: chart.png).
        if (viewer.isPartialUpdateRequest() || viewer.isStreamRequest())
        {
            // The viewer writes the whole response itself, so the HTML page below must not be
            // written as well.
            viewer.partialUpdateChart(resp);
            return;
        }
        resp.setContentType("text/html; charset=utf-8");
        resp.getWriter().write("<html><body><form method='post'>" + viewer.renderHTML(resp) +
            "<br><input type='submit' value='Update'> <a href='chart?cdDirectStream=chart1&amp;" +
            "cdAttachment=1'>Download</a></form></body></html>");
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        // The form posts back to this servlet, so a POST carrying the viewer state is handled like
        // a GET.
        doGet(req, resp);
    }

    // Starts the example on localhost (port 0 picks a free port).
    public static Server start(int port) throws Exception
    {
        // The server binds to localhost only.
        Server server = new Server(new InetSocketAddress("localhost", port));
        // Sessions must be enabled for req.getSession() in session mode and for GetSessionImage.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(WebDemo.class, "/chart");
        context.addServlet(GetSessionImage.class, "/getsessionimage");
        server.setHandler(context);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception
    {
        Server server = start(Integer.getInteger("port", 8080));
        System.out.println("Serving " + server.getURI() + "chart");
        server.join();
    }
}
