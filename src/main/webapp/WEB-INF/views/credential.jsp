<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Web admin: credentials</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Credentials</h1>
<ul>
  <c:forEach var="cred" items="${credentialList}">
    <li><a href="${ctx}/credential/${cred.id}">${cred.name}</a><c:if test="${cred.id == credential.id}"> (shown)</c:if></li>
  </c:forEach>
</ul>
<form method="post" action="${ctx}/credential/new">
  <label for="newName">New credential</label> <input type="text" name="name" id="newName"/>
  <button type="submit">Add</button>
</form>

<c:if test="${not empty credential}">
<h2>${credential.name}</h2>
<button type="button" onclick="deleteCredential()">Delete this credential</button>

<h3>Collection roles</h3>
<table border="1">
  <tr><th>Collection</th><th>Role</th><th></th></tr>
  <c:forEach var="cr" items="${credRoleList}">
  <tr>
    <td>${cr.collectionName}</td><td>${cr.role}</td>
    <td>
      <details><summary>Change</summary>
        <form method="post" action="${ctx}/credential/role/change/${credential.id}">
          <table>
            <c:set var="fields" value="${secondaryFormFields}"/>
            <c:set var="values" value="${cr}"/>
            <%@ include file="formFields.jspf" %>
          </table>
          <button type="submit">Save</button>
        </form>
      </details>
      <a href="${ctx}/credential/role/delete/${credential.id}?rolename=${cr.roleName}">Remove</a>
    </td>
  </tr>
  </c:forEach>
</table>
<h3>Give a role</h3>
<form method="post" action="${ctx}/credential/role/change/${credential.id}">
  <table>
    <c:set var="fields" value="${secondaryFormFields}"/>
    <c:set var="values" value="${null}"/>
    <%@ include file="formFields.jspf" %>
  </table>
  <button type="submit">Give</button>
</form>

<h3>Settings</h3>
<jsp:useBean id="settings" class="java.util.HashMap"/>
<c:set target="${settings}" property="exportAllowed" value="${credential.exportAllowed}"/>
<c:set target="${settings}" property="facetsRestricted" value="${credential.facetsRestricted}"/>
<c:set target="${settings}" property="fullyRestricted" value="${credential.fullyRestricted}"/>
<c:set target="${settings}" property="uploadAllowed" value="${credential.uploadAllowed}"/>
<c:set target="${settings}" property="supportedUploadFormats" value="${credential.supportedUploadFormats}"/>
<c:set target="${settings}" property="useAsDefault" value="${credential.useAsDefault}"/>
<c:set target="${settings}" property="name" value="${credential.name}"/>
<c:set target="${settings}" property="credentialid" value="${credential.id}"/>
<c:forEach var="box" items="collectionCreate,collectionEdit,collectionDelete,templateCreate,templateEdit,templateDelete,lunaAdministrator,publisherAccessAllowed">
  <c:set target="${settings}" property="${box}" value="${credentialProperties[box]}"/>
</c:forEach>
<form method="post" action="${ctx}/credential/edit/${credential.id}">
  <table>
    <c:set var="fields" value="${formFields}"/>
    <c:set var="values" value="${settings}"/>
    <%@ include file="formFields.jspf" %>
  </table>
  <button type="submit">Save</button>
</form>
<script>
function deleteCredential() {
  fetch('${ctx}/credential/${credential.id}', {method: 'DELETE'}).then(function (r) { return r.json(); })
    .then(function (next) { location.href = next; });
}
</script>
</c:if>
</body>
</html>
