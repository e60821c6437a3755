<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map, belroria.search.HMIndexSearcher, belroria.search.Hit, belroria.search.HitInfo" %><%!
static String h(Object o) {
	return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
}
%><%
// the site search: the hits of every index for search_page_term (HMIndexSearcher.searchForAll)
String term = request.getParameter("search_page_term");
Map<String, HitInfo> found = null;
String error = null;
try {
	found = HMIndexSearcher.getInstance().searchForAll(term);
} catch (Exception e) {
	error = e.getMessage();
}
%><html><head><title>Search: <%= h(term) %></title></head>
<body>
<h1>Search: <%= h(term) %></h1>
<% if (error != null) { %><p class="error"><%= h(error) %></p><% } else { for (Map.Entry<String, HitInfo> index : found.entrySet()) { Hit[] hits = index.getValue().getHits(); %>
<div class="search_index" id="<%= index.getKey() %>"><h2><%= index.getKey() %> (<%= hits.length %>)</h2>
<% for (Hit hit : hits) { %><%= hit.getHtml() %>
<% } %></div>
<% } } %></body></html>
