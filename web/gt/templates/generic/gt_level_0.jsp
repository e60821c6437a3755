<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, belroria.generic.*" %><%!
static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
%><%
// one chapter of a generic textbook and its sections, ?book=&chapter=; BookWriter saves it as chapter_<c>_lesson.html
Book book = GTBookManager.getBook(request.getParameter("book"));
String c = request.getParameter("chapter");
List<String> sections = book.getToc().get(c);
if (sections == null) { response.sendError(404, "No chapter " + c); return; }
%><html><head><title><%= esc(book.getTitle()) %>: Chapter <%= esc(c) %></title></head><body>
<p><a href="index.html"><%= esc(book.getTitle()) %></a></p>
<h1>Chapter <%= esc(c) %></h1>
<ul><% for (String s : sections) { %>
<li><a href="section_<%= esc(c) %>_<%= esc(s) %>.html">Section <%= esc(c) %>.<%= esc(s) %></a></li><% } %>
</ul>
</body></html>
