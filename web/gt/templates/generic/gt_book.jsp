<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, belroria.generic.*" %><%!
static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
%><%
// generic textbook contents, ?book=<GT_CONFIG.TEXTCODE>; BookWriter saves it as index.html
Book book = GTBookManager.getBook(request.getParameter("book"));
%><html><head><title><%= esc(book.getTitle()) %></title></head><body>
<h1><%= esc(book.getTitle()) %></h1>
<p><a href="index_toc_popup.html" target="gt_toc">Table of contents</a></p>
<% for (Map.Entry<String, List<String>> c : book.getToc().entrySet()) { %>
<h2><a href="chapter_<%= esc(c.getKey()) %>_lesson.html">Chapter <%= esc(c.getKey()) %></a></h2>
<ul><% for (String s : c.getValue()) { %>
<li><a href="section_<%= esc(c.getKey()) %>_<%= esc(s) %>.html">Section <%= esc(c.getKey()) %>.<%= esc(s) %></a></li><% } %>
</ul>
<% } %>
</body></html>
