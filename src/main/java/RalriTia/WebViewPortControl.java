package RalriTia;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/// <summary>
/// WebViewPortControl displays a miniature chart reflecting the current view
/// port of a WebChartViewer. It uses a WebChartViewer internally to render
/// the view port indicator.
///
/// Like WebChartViewer, every WebViewPortControl is identified by an id.
/// </summary>
public class WebViewPortControl
{
    public WebViewPortControl(HttpServletRequest request, String id)
    {
        // The control wraps a WebChartViewer with the same id; every other member forwards to it.
        viewer = new WebChartViewer(request, id);
        // The inner viewer is marked as wrapped because it is used inside this control and not as
        // a standalone viewer.
        viewer.setWrapped(true);
    }

    public WebViewPortControl(PageContext pageContext, String id)
    {
        // The request is taken from the JSP page context, so JSP pages and servlets build the same
        // control.
        this((HttpServletRequest)pageContext.getRequest(), id);
    }

    public WebViewPortControl(String id)
    {
        // The cast picks the HttpServletRequest constructor over the PageContext one. A null
        // request is passed straight to WebChartViewer.
        this((HttpServletRequest)null, id);
    }

    //
    // Control ID management
    //

    /// <summary>
    /// The current HttpRequest object.
    /// </summary>
    public HttpServletRequest getRequest() { return viewer.getRequest(); }

    /// <summary>
    /// Unique ID of the control.
    /// </summary>
    public String getId() { return viewer.getId(); }

    //
    // Image URL
    //

    /// <summary>
    /// Gets or sets the URL of the image being displayed by this control.
    /// </summary>
    public String getImageUrl()
    {
        return viewer.getImageUrl();
    }

    public void setImageUrl(String url)
    {
        viewer.setImageUrl(url);
    }

    //
    // Chart access functions
    //

    /// <summary>
    /// Sets the chart to be used as the view port indicator.
    /// </summary>
    /// <param name="chart">
    /// The chart to use as the view port indicator.
    /// </param>
    /// <param name="imageFormat">
    /// The image format for the view port indicator.
    /// </param>
    public void setChart(BaseChart chart, int imageFormat)
    {
        viewer.setChart(chart, imageFormat);
    }

    /// <summary>
    /// Get the chart used as the view port indicator. It is the same
    /// object as the one passed to the setChart method.
    /// </summary>
    public BaseChart getChart()
    {
        return viewer.getChart();
    }

    /// <summary>
    /// Gets or sets the metrics of the chart image inside the view port indicator,
    /// as text.
    /// </summary>
    /// <returns>The metrics as text.</returns>
    public String getChartMetrics() { return viewer.getChartMetrics(); }
    public void setChartMetrics(String metrics) { viewer.setChartMetrics(metrics); }

    //
    // Get control HTML
    //

    /// <summary>
    /// Get the HTML code fragment for the control.
    /// </summary>
    /// 
    /// <param name="response">
    /// The current HttpResponse object.
    /// </param>
    /// 
    /// <param name="userAttrs">
    /// User defined attributes for the IMAGE html element.
    /// </param>
    /// 
    /// <returns>
    /// The HTML code fragment for the interactive control.
    /// </returns>
    public String renderHTML(HttpServletResponse response, String userAttrs)
    {
        return viewer.renderHTML(response, userAttrs);
    }

    public String renderHTML(PageContext pageContext, String userAttrs)
    {
        // The JSP overloads take the response from the page context and forward it to the servlet
        // form.
        return renderHTML((HttpServletResponse)pageContext.getResponse(), userAttrs);
    }

    public String renderHTML(HttpServletResponse response)
    {
        // A null userAttrs adds no attributes to the image element.
        return renderHTML(response, null);
    }

    public String renderHTML(PageContext pageContext)
    {
        return renderHTML((HttpServletResponse)pageContext.getResponse());
    }

    ///
    /// The ChartViewer we are using as the view port indicator
    ///
    private WebChartViewer viewer;
}
