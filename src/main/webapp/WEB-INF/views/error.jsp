<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>Web admin: error</title></head>
<body>
<h1>The change was not saved</h1>
<ul>
  <c:forEach var="msg" items="${errorMsgs}"><li>${msg}</li></c:forEach>
</ul>
<p><a href="${returnUrl}">Back</a></p>
</body>
</html>
