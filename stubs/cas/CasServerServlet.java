/*
 * Stand-in for a CAS server, a sign-in service that can't be had here, for the example web application:
 * /login shows a form for a user name and a nickname and, on submit, redirects to the service with a one-time
 * service ticket; /serviceValidate answers the CAS 2.0 XML for it, in the charset of the init parameter "charset".
 */
package cas;

import com.google.common.collect.Maps;
import com.google.common.escape.Escaper;
import com.google.common.html.HtmlEscapers;
import com.google.common.xml.XmlEscapers;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class CasServerServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final Escaper XML = XmlEscapers.xmlContentEscaper();

    /** ticket to its service, user name and nickname */
    private final Map<String, String[]> tickets = Maps.newConcurrentMap();
    private String charset;

    @Override
    public void init() {
        charset = StringUtils.defaultIfEmpty(getInitParameter("charset"), "UTF-8");
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if ("/login".equals(request.getPathInfo())) {
            response.setContentType("text/html;charset=UTF-8");
            response.getWriter().print("<html><body><form method=\"post\" action=\"login\">"
                    + "<input type=\"hidden\" name=\"service\" value=\""
                    + HtmlEscapers.htmlEscaper().escape(StringUtils.defaultString(request.getParameter("service")))
                    + "\">User name <input name=\"username\"> Nickname <input name=\"nickname\">"
                    + " <input type=\"submit\" value=\"Sign in\"></form></body></html>");
        } else if ("/serviceValidate".equals(request.getPathInfo())) {
            String[] issued = tickets.remove(StringUtils.defaultString(request.getParameter("ticket")));
            response.setContentType("text/xml;charset=" + charset);
            PrintWriter out = response.getWriter();
            out.println("<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">");
            if (issued != null && issued[0].equals(request.getParameter("service"))) {
                // one attribute a line: that is how the CAS client reads them
                out.println("<cas:authenticationSuccess>");
                out.println("<cas:user>" + XML.escape(issued[1]) + "</cas:user>");
                out.println("<cas:attributes>");
                out.println("<cas:nickname>" + XML.escape(issued[2]) + "</cas:nickname>");
                out.println("</cas:attributes>");
                out.println("</cas:authenticationSuccess>");
            } else {
                out.println("<cas:authenticationFailure code=\"INVALID_TICKET\">ticket not recognized"
                        + "</cas:authenticationFailure>");
            }
            out.println("</cas:serviceResponse>");
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        request.setCharacterEncoding("UTF-8");
        String service = request.getParameter("service");
        String username = request.getParameter("username");
        // Any non-empty user name signs in without a password, unlike a real CAS server, which
        // checks credentials before it issues a ticket.
        if (!"/login".equals(request.getPathInfo()) || StringUtils.isAnyEmpty(service, username)) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        String ticket = "ST-" + UUID.randomUUID();
        tickets.put(ticket, new String[] { service, username,
                StringUtils.defaultString(request.getParameter("nickname")) });
        response.sendRedirect(service + (service.contains("?") ? "&" : "?") + "ticket=" + ticket);
    }
}
