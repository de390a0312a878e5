<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Web admin: role properties</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Role properties</h1>
<table border="1">
  <tr><th>Collection</th><th>Type</th><th>Role</th><th>Default</th><th>Viewable</th><th>Export</th><th>Annotations</th>
      <th>Records</th><th>Media items</th><th></th></tr>
  <c:forEach var="rp" items="${rolePropertiesList}">
  <tr>
    <td>${rp.collectionName}</td><td>${rp.collectionType}</td><td>${rp.role}</td><td>${rp.defaultRole}</td>
    <td>${rp.maxViewableResolution}</td><td>${rp.maxExportResolution}</td><td>${rp.collectionLevelAnnotations}</td>
    <td><c:if test="${rp.editorEntityRead}">read </c:if><c:choose><c:when test="${rp.editorEntityAddEditCombined}">add and edit </c:when>
        <c:otherwise><c:if test="${rp.editorEntityCreate}">add </c:if><c:if test="${rp.editorEntityEdit}">edit </c:if></c:otherwise></c:choose>
        <c:if test="${rp.editorEntityDelete}">delete </c:if><c:if test="${rp.editorEntityEnable}">enable </c:if>
        <c:if test="${rp.editorEntityExport}">export </c:if><c:if test="${rp.editorEntityCommit}">commit</c:if></td>
    <td><c:if test="${rp.editorMediaView}">view </c:if><c:choose><c:when test="${rp.editorMediaAddEditCombined}">add and edit </c:when>
        <c:otherwise><c:if test="${rp.editorMediaCreate}">add </c:if><c:if test="${rp.editorMediaEdit}">edit </c:if></c:otherwise></c:choose>
        <c:if test="${rp.editorMediaDelete}">delete </c:if><c:if test="${rp.editorMediaEnable}">enable </c:if>
        <c:if test="${rp.editorMediaCommit}">commit</c:if></td>
    <td>
      <details><summary>Edit</summary>
        <form method="post" action="${ctx}/roleproperties">
          <table>
            <c:set var="fields" value="${formFields}"/>
            <c:set var="values" value="${rp}"/>
            <%@ include file="formFields.jspf" %>
          </table>
          <button type="submit">Save</button>
        </form>
      </details>
      <button type="button" onclick="deleteRole('${rp.roleName}')">Delete</button>
    </td>
  </tr>
  </c:forEach>
</table>
<h2>Add a role</h2>
<form method="post" action="${ctx}/roleproperties">
  <table>
    <c:set var="fields" value="${formFields}"/>
    <c:set var="values" value="${null}"/>
    <%@ include file="formFields.jspf" %>
  </table>
  <button type="submit">Save</button>
</form>
<script>
function deleteRole(roleName) {
  fetch('${ctx}/roleproperties?roleName=' + encodeURIComponent(roleName), {method: 'DELETE'}).then(function () { location.reload(); });
}
</script>
</body>
</html>
