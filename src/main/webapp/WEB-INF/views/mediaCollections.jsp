<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Web admin: collections</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Collections</h1>
<c:if test="${empty mediaCollectionList}"><p><a href="${ctx}/collections">List the collections</a></p></c:if>
<table border="1">
  <c:forEach var="mc" items="${mediaCollectionList}">
  <tr>
    <td>${mc.collectionName}</td><td>${mc.id}</td><td>${mc.collectionType}</td>
    <td>
      <form method="post" action="${ctx}/mediacollection">
        <input type="hidden" name="id" value="${mc.id}"/>
        <table>
          <c:set var="fields" value="${formFields}"/>
          <c:set var="values" value="${mc}"/>
          <%@ include file="formFields.jspf" %>
        </table>
        <button type="submit">Save</button>
      </form>
    </td>
  </tr>
  </c:forEach>
</table>
</body>
</html>
