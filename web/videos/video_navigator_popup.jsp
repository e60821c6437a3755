<%@ page contentType="text/html; charset=UTF-8" import="belroria.thinkwell.VideoGroup, belroria.thinkwell.VideoSet" %><%!
static String h(Object o) {
	return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
}
%><%
// the popup player: the set at index 'play' of the group VideoNavigatorServlet sets in videoGroup, then the others
VideoGroup g = (VideoGroup) request.getAttribute("videoGroup");
int play = Integer.parseInt((String) request.getAttribute("play"));
%><html><head><title><%= h(g.getGroupTitle()) %></title></head>
<body>
<% if (play >= g.getVideoSets().size()) { %><p>No videos found.</p><% } else { VideoSet p = g.getVideoSets().get(play); %>
<h1><%= h(p.getTitleWithSubject()) %></h1>
<p>Playing: <%= h(p.getVideoParts()) %></p>
<% } %><ul>
<% for (VideoSet s : g.getVideoSets()) { %><li><%= h(s.getTitle()) %> (<%= h(s.getVideoParts()) %>)</li>
<% } %></ul>
</body></html>
