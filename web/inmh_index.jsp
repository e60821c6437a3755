<%@ page contentType="text/html; charset=UTF-8" import="belroria.BelroRiaProperties, belroria.inmh.INeedMoreHelpItem" %><%
// /inmh?index=<GUID> (INeedMoreHelpServlet): the help items of a solution, in request attribute 'items'
INeedMoreHelpItem[] items = (INeedMoreHelpItem[]) request.getAttribute("items");
%><html><head><title>I Need More Help</title></head><body>
<h1>I Need More Help</h1>
<ul class="inmh_items">
<% for (int i = 0; items != null && i < items.length; i++) {
	// a review page's file is a path under the INMH web home
	String file = items[i].getFile();
	if (items[i].getType().equals("review") && !file.startsWith("/")) file = BelroRiaProperties.getInstance().getINMHWebHome() + "/" + file; %>
<li class="<%= items[i].getType() %>"><%= items[i].getType() %>: <a href="<%= file %>"><%= items[i].getTitle() %></a></li>
<% } %>
</ul>
</body></html>
