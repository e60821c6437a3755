<%@ page contentType="text/html; charset=UTF-8" import="belroria.thinkwell.VideoGroup, belroria.thinkwell.VideoSet" %><%!
static String h(Object o) {
	return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
}
%><%
// the video sets of the group VideoNavigatorServlet sets in the request attribute videoGroup
VideoGroup g = (VideoGroup) request.getAttribute("videoGroup");
%><html><head><title><%= h(g.getGroupTitle()) %></title></head>
<body>
<h1><%= h(g.getGroupTitle()) %></h1>
<p><%= h(g.getSubject()) %><%= g.getSectionTitle() == null ? "" : ": " + h(g.getSectionTitle()) %></p>
<% if (g.getVideoSets().isEmpty()) { %><p>No videos found.</p><% } else { %>
<table>
<tr><th>Video</th><th>Set</th><th>Run time</th><th>Parts</th></tr>
<% for (VideoSet s : g.getVideoSets()) { %><tr><td><%= h(g.isSearchResults() ? s.getTitleWithSubject() : s.getTitle()) %></td><td><%= s.getSetNumber() %></td><td><%= h(s.getRunTime()) %></td><td><%= h(s.getVideoParts()) %></td></tr>
<% } %></table>
<% } %></body></html>
