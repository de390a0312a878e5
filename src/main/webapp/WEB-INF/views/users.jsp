<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><title>Web admin: users</title></head>
<body>
<%@ include file="menu.jspf" %>
<h1>Users</h1>
<c:if test="${not empty errorMsg}"><p class="error">${errorMsg}</p></c:if>
<form id="usersForm" method="post" action="${ctx}/users">
<table border="1">
  <tr><th></th><th>Id</th><th>Username</th><th>Credential</th><th>First name</th><th>Last name</th><th>Email</th>
      <th>Enabled</th><th>Super admin</th><th>Authenticator</th><th></th></tr>
  <c:forEach var="user" items="${userList}">
  <tr data-id="${user.id}" data-username="${fn:escapeXml(user.username)}" data-credentials-id="${user.credentialsId}"
      data-first-name="${fn:escapeXml(user.firstName)}" data-last-name="${fn:escapeXml(user.lastName)}"
      data-email="${fn:escapeXml(user.email)}" data-enabled="${user.enabled}" data-super-admin="${user.superAdmin}"
      data-authenticator-type="${fn:escapeXml(user.authenticatorType)}" data-default-page-size="${user.defaultPageSize}"
      data-default-thumbnail-size="${user.defaultThumbnailSize}" data-default-group-id="${user.defaultGroupId}"
      data-default-presentation-id="${user.defaultPresentationId}" data-minimal-client-side="${user.minimalClientSide}"
      data-domain-authentication-required="${user.domainAuthenticationRequired}"
      data-display-helpful-tips="${fn:escapeXml(user.displayHelpfulTips)}">
    <td><input type="checkbox" name="ids" value="${user.id}"/></td>
    <td>${user.id}</td><td>${user.username}</td><td>${user.credentialDisplayName}</td><td>${user.firstName}</td>
    <td>${user.lastName}</td><td>${user.email}</td><td>${user.enabled}</td><td>${user.superAdmin}</td>
    <td>${user.authenticatorType}</td>
    <td><button type="button" onclick="editUser(this)">Edit</button>
        <button type="button" onclick="deleteUsers('${ctx}/user?id=${user.id}')">Delete</button></td>
  </tr>
  </c:forEach>
</table>
<h2>Edit the selected users</h2>
<table>
  <c:set var="fields" value="${formFields}"/>
  <c:set var="batchOnly" value="${true}"/>
  <%@ include file="formFields.jspf" %>
  <c:set var="batchOnly" value="${false}"/>
  <c:forEach var="field" items="${formFields}">
    <c:if test="${field.name == 'superAdmin'}"><tr><td>${field.label}</td><td><input type="checkbox" name="superAdmin" value="true"/></td></tr></c:if>
  </c:forEach>
</table>
<button type="submit">Save the selected users</button>
<button type="button" onclick="deleteSelected()">Delete the selected users</button>
</form>

<h2>Add or edit a user</h2>
<form id="userForm" method="post" action="${ctx}/user">
  <table>
    <%@ include file="formFields.jspf" %>
  </table>
  <button type="submit">Save</button> <button type="reset">New user</button>
</form>
<script>
function editUser(button) {
  var user = button.closest('tr').dataset, form = document.getElementById('userForm');
  for (var name in user) {
    var input = form.elements[name];
    if (!input) continue;
    if (input.type == 'checkbox') input.checked = user[name] == 'true'; else input.value = user[name];
  }
}
function deleteUsers(url) {
  fetch(url, {method: 'DELETE'}).then(function (r) { return r.json(); }).then(function (answer) {
    if (answer && answer.error) alert(answer.error); else location.reload();
  });
}
function deleteSelected() {
  var ids = Array.prototype.map.call(document.querySelectorAll('#usersForm input[name=ids]:checked'), function (box) { return box.value; });
  if (ids.length) deleteUsers('${ctx}/users?ids=' + ids.join(','));
}
</script>
</body>
</html>
