<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, belroria.generic.*" %><%!
static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
%><%
// generic textbook table of contents for a popup window, ?book=; BookWriter saves it as index_toc_popup.html
Book book = GTBookManager.getBook(request.getParameter("book"));
%><html><head><title><%= esc(book.getTitle()) %>: contents</title></head><body>
<p><a href="index.html" target="_blank"><%= esc(book.getTitle()) %></a></p>
<% for (Map.Entry<String, List<String>> c : book.getToc().entrySet()) { %>
<p><a href="chapter_<%= esc(c.getKey()) %>_lesson.html" target="_blank"><%= esc(c.getKey()) %></a>:<% for (String s : c.getValue()) { %>
<a href="section_<%= esc(c.getKey()) %>_<%= esc(s) %>.html" target="_blank"><%= esc(c.getKey()) %>.<%= esc(s) %></a><% } %></p>
<% } %>
</body></html>
