<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<body>
<h1>Administration</h1>
<p>You hold FunctionPermission manage.</p>
</body>
</html>
