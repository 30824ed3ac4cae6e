<%@ page contentType="text/html;charset=UTF-8" import="com.zendeza.jaas.filters.exceptions.AuthServletFilterException" %>
<%@ include file="/jsp/escape.jspf" %>
<% AuthServletFilterException error = (AuthServletFilterException) request.getAttribute("ModuleException"); %>
<!DOCTYPE html>
<html>
<body>
<h1>Sign-in failed</h1>
<% if (error != null) { %>
<p>Reason: <span id="reason"><%= escape(error.getReason()) %></span></p>
<p>Error code: <span id="errorCode"><%= error.getErrorCode() %></span></p>
<% } %>
<% if (request.getParameter("code") != null) { %>
<p>Code: <span id="code"><%= escape(request.getParameter("code")) %></span></p>
<% } %>
<p><a href="<%= request.getContextPath() %>/secure/index.jsp">Sign in again</a></p>
</body>
</html>
