/*
 * Serves the help popup page: it reads the required index parameter and loads help items for it
 * straight from the database, bypassing the manager cache. It then forwards them to inmh_index.jsp
 * in the items request attribute.
 */
package belroria.inmh;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sb.logger.SbLogger;

public class INeedMoreHelpServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        
        String index = request.getParameter("index");
        // This check runs before the try block, so a missing parameter is thrown without being
        // logged.
        if(index == null)
            throw new ServletException("'index' must be specified");
        
        try {
            INeedMoreHelpItem[] items = INeedMoreHelpManager.getInstance().getHelpItems(index);
            response.getWriter().write("This is from INMH Servlet");
            
            request.setAttribute("items", items);
            
            RequestDispatcher disp = request.getRequestDispatcher("inmh_index.jsp");
            disp.forward(request, response);
        }
        catch(Exception e) {
            // Failures in the lookup or the forward are logged, then rethrown wrapped in a
            // ServletException.
            SbLogger.postMessage(e);
            throw new ServletException(e);
        }
    }
    
    
    
}
