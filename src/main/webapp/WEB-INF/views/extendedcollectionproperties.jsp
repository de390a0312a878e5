<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Web admin: extended collection properties</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Extended collection properties</h1>
<table border="1">
  <tr><th>Collection</th><th>Id</th><th>Introduction</th><th>Home graphic</th><th>Header graphic</th><th>Use as default</th>
      <th>Default group</th><th></th></tr>
  <c:forEach var="ecp" items="${ecpsList}">
  <tr>
    <td>${ecp.collectionName}</td><td>${ecp.collectionId}</td><td>${ecp.introductionText}</td><td>${ecp.homeGraphicUrl}</td>
    <td>${ecp.headerGraphicUrl}</td><td>${ecp.useAsDefault}</td><td>${ecp.defaultGroupId}</td>
    <td>
      <details><summary>Edit</summary>
        <form method="post" action="${ctx}/extendedCollectionProperties">
          <table>
            <c:set var="fields" value="${formFields}"/>
            <c:set var="values" value="${ecp}"/>
            <%@ include file="formFields.jspf" %>
          </table>
          <button type="submit">Save</button>
        </form>
      </details>
    </td>
  </tr>
  </c:forEach>
</table>
<h2>Set the properties of a collection</h2>
<form method="post" action="${ctx}/extendedCollectionProperties">
  <label>Collection id <input type="text" oninput="this.form.collectionId.value = this.value"/></label>
  <table>
    <c:set var="fields" value="${formFields}"/>
    <c:set var="values" value="${null}"/>
    <%@ include file="formFields.jspf" %>
  </table>
  <button type="submit">Save</button>
</form>
</body>
</html>
