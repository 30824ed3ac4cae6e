<%@ page contentType="text/html;charset=UTF-8" import="java.security.Principal, javax.security.auth.Subject" %>
<%@ taglib prefix="sec" uri="urn:security:taglib" %>
<%@ include file="/jsp/escape.jspf" %>
<% Subject subject = (Subject) session.getAttribute(application.getInitParameter("SessionSubject")); %>
<!DOCTYPE html>
<html>
<body>
<h1>Signed in</h1>
<p>Previous sign-in: <%= escape(session.getAttribute("4T_LastLoginUserInfo")) %></p>
<h2>Principals</h2>
<ul>
<% for (Principal principal : subject.getPrincipals()) { %>
<li><%= principal.getClass().getSimpleName() %>: <%= escape(principal) %></li>
<% } %>
</ul>
<h2>Permissions</h2>
<sec:hasPermission type="com.zendeza.jaas.ftress.authorisation.FunctionPermission" name="view">
<p id="view">You may view (FunctionPermission view).</p>
</sec:hasPermission>
<sec:hasPermission name="pay">
<p id="pay">You may pay (AssetTransactionPermission pay).</p>
</sec:hasPermission>
<p><a href="admin.jsp">Administration</a></p>
</body>
</html>
