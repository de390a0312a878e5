<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title>Web admin: sign in</title></head>
<body>
<h1>Web admin</h1>
<c:if test="${not empty error}"><p class="error">${error}</p></c:if>
<c:if test="${webAdminAccessDenied}"><p class="error">This account may not use the web admin.</p></c:if>
<form method="post" action="${pageContext.request.contextPath}/login.htm">
  <table>
    <c:set var="fields" value="${formFields}"/>
    <%@ include file="formFields.jspf" %>
    <c:if test="${empty formFields}">
      <tr><td><label for="username"><spring:message code="form.field.login.username"/></label></td><td><input type="text" name="username" id="username"/></td></tr>
      <tr><td><label for="password"><spring:message code="form.field.login.password"/></label></td><td><input type="password" name="password" id="password"/></td></tr>
    </c:if>
  </table>
  <button type="submit">Sign in</button>
</form>
</body>
</html>
