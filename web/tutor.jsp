<%@ page contentType="text/html; charset=UTF-8" import="belroria.BelroRiaExceptionSolutionNotFound, belroria.solution.DynamicSolutionCreator" %><%
// /tutor?pid=<GUID>: the rendered solution, or an error page
String html;
try {
	html = DynamicSolutionCreator.getInstance().getSolutionHtml(request.getParameter("pid"));
} catch (BelroRiaExceptionSolutionNotFound e) {
	response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	html = "<html><head><title>Solution not found</title></head><body><h1>Solution not found</h1><p>There is no solution with this id.</p></body></html>";
} catch (Exception e) {
	application.log("tutor", e);
	response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	html = "<html><head><title>Solution not available</title></head><body><h1>Solution not available</h1><p>The solution could not be shown.</p></body></html>";
}
out.print(html);
%>
