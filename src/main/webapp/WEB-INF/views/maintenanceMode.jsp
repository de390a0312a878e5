<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Web admin: maintenance mode</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Maintenance mode</h1>
<p>Media server: ${lunaServerAddress}:${lunaServerPort}, guid ${maintenanceGuid}</p>
<form method="post" action="${ctx}/runmaintenancemode">
  <table>
    <c:set var="fields" value="${formFields}"/>
    <c:set var="values" value="${requestScope}"/>
    <%@ include file="formFields.jspf" %>
  </table>
  <button type="submit">Send maintenance mode</button>
</form>
</body>
</html>
