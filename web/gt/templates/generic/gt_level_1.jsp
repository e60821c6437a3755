<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, belroria.generic.*" %><%!
static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
%><%
// one section of a generic textbook, ?book=&chapter=&section=; BookWriter saves it as section_<c>_<s>.html
Book book = GTBookManager.getBook(request.getParameter("book"));
String c = request.getParameter("chapter"), s = request.getParameter("section");
List<String> pages = new ArrayList<String>();
for (Map.Entry<String, List<String>> e : book.getToc().entrySet())
	for (String sec : e.getValue())
		pages.add("section_" + e.getKey() + "_" + sec + ".html");
int at = pages.indexOf("section_" + c + "_" + s + ".html");
if (at < 0) { response.sendError(404, "No section " + c + "." + s); return; }
%><html><head><title><%= esc(book.getTitle()) %>: Section <%= esc(c) %>.<%= esc(s) %></title></head><body>
<p><a href="index.html"><%= esc(book.getTitle()) %></a> &gt; <a href="chapter_<%= esc(c) %>_lesson.html">Chapter <%= esc(c) %></a></p>
<h1>Section <%= esc(c) %>.<%= esc(s) %></h1>
<p><% if (at > 0) { %><a href="<%= esc(pages.get(at - 1)) %>">Previous section</a> <% } %><% if (at < pages.size() - 1) { %><a href="<%= esc(pages.get(at + 1)) %>">Next section</a><% } %></p>
</body></html>
