/*
 * Exercises the credential screens through MockMvc under the session cookie from signIn():
 * creating, editing and deleting credentials, giving them collection roles, and the JSON
 * endpoints. Results are read back through CredentialService, RolePermissionService and
 * CredentialCollectionMapService, plus the inherited roleNamesOf helper, rather than from the
 * pages alone. Collection roles are named collectionId:role, and the tests check which permission
 * rows each role gets. The final test swaps the session for a Shiro subject bound to the thread
 * and clears it afterwards, so that later tests do not run under that subject.
 */
package com.talrabex.webadmin;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.hasEntry;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItemInArray;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.talrabex.webadmin.domain.Credential;
import com.talrabex.webadmin.domain.RolePermission;
import com.talrabex.webadmin.service.CredentialCollectionMapService;
import com.talrabex.webadmin.service.CredentialService;
import com.talrabex.webadmin.service.RolePermissionService;
import com.selmevia.security.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.subject.support.SubjectThreadState;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class CredentialsTest extends WebAdminTest {

    /**
     * The eight permission boxes of the edit form; ticking all of them yields eight permissions
     * for the role named after the credential, as checked below.
     */
    private static final String[] BOXES = { "collectionCreate", "collectionEdit", "collectionDelete", "templateCreate",
            "templateEdit", "templateDelete", "publisherAccessAllowed", "lunaAdministrator" };

    @Autowired
    private CredentialService credentialService;
    @Autowired
    private RolePermissionService rolePermissionService;
    @Autowired
    private CredentialCollectionMapService credentialCollectionMapService;

    private Cookie session;

    @Before
    public void signInWithTwoCollections() throws Exception {
        // Upserts by ID two plain collections and a shared one, which the role screen must leave
        // out of its collection choices.
        sql("MERGE INTO MEDIA_COLLECTIONS (DTYPE, ID, COLLECTIONNAME, COLLECTIONTYPE, SORTORDER) KEY (ID) "
                + "VALUES ('MediaCollection', 'CRED~1~1', 'Maps', 'lunaLibrary', 1), "
                + "('MediaCollection', 'CRED~2~2', 'Atlases', 'lunaLibrary', 2), "
                + "('SharedMediaCollection', 'CRED~3~3', 'Shared prints', 'shared', 3)");
        session = signIn();
    }

    private Credential addCredential(String name) throws Exception {
        // The padded name is looked up trimmed, so the helper depends on the controller trimming
        // it; with no match it returns null.
        mvc.perform(post("/webadmin/credential/new").cookie(session).param("name", " " + name + " "));
        return credentialService.getCredentialByName(name);
    }

    /**
     * Collects just the permission strings of every RolePermission stored for the role name.
     */
    private List<String> permissionsOf(String roleName) {
        List<String> permissions = new ArrayList<String>();
        for (RolePermission rp : rolePermissionService.getRolePermissionsByRoleName(roleName)) {
            permissions.add(rp.getPermission());
        }
        return permissions;
    }

    @Test
    public void credentialHomeOpensTheFirstCredentialOrWithNoneTheScreenToAddOne() throws Exception {
        mvc.perform(get("/webadmin/credential").cookie(session)).andExpect(redirectedUrl("/webadmin/credential/1"));
        // Copies the credentials aside and empties the table, so the home path has no first
        // credential to redirect to and shows the screen for adding one.
        sql("CREATE TABLE SAVED_CREDENTIALS AS SELECT * FROM CREDENTIALS", "DELETE FROM CREDENTIALS");
        try {
            mvc.perform(get("/webadmin/credential").cookie(session)).andExpect(view().name("credential"));
        } finally {
            // Restores the saved rows by id and drops the copy in finally, so a failed assertion
            // cannot leave the table empty for later tests.
            sql("MERGE INTO CREDENTIALS KEY (ID) SELECT * FROM SAVED_CREDENTIALS", "DROP TABLE SAVED_CREDENTIALS");
        }
    }

    @Test
    public void addCredentialTrimsTheNameGivesItsOwnRoleAndRefusesABlankName() throws Exception {
        // The redirect URL is built after perform returns, because Java evaluates the receiver
        // before the argument, so the lookup finds the credential the post just made.
        mvc.perform(post("/webadmin/credential/new").cookie(session).param("name", " Readers "))
                .andExpect(redirectedUrl("/webadmin/credential/" + credentialService.getCredentialByName("Readers").getId()));
        Credential readers = credentialService.getCredentialByName("Readers");
        // exportAllowed comes back FALSE, not null, and the only role is one named after the
        // trimmed credential name.
        assertEquals(Boolean.FALSE, readers.getExportAllowed());
        assertEquals(new ArrayList<String>(java.util.Collections.singletonList("Readers")), roleNamesOf(readers));
        // A name of only spaces is blank after trimming and gives the error view.
        mvc.perform(post("/webadmin/credential/new").cookie(session).param("name", "  "))
                .andExpect(view().name("error"));
    }

    @Test
    public void editCredentialSavesTheSettingsAndTheTickedBoxesReadBackOnItsScreen() throws Exception {
        Credential editors = addCredential("Editors");
        org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder edit =
                post("/webadmin/credential/edit/" + editors.getId()).cookie(session).param("name", "Editors")
                        .param("exportAllowed", "true").param("facetsRestricted", "true").param("uploadAllowed", "true")
                        .param("supportedUploadFormats", "pdf;png");
        for (String box : BOXES) {
            edit.param(box, "true");
        }
        mvc.perform(edit).andExpect(redirectedUrl("/webadmin/credential/" + editors.getId()));
        Credential saved = credentialService.getCredential(editors.getId());
        assertEquals(Boolean.TRUE, saved.getFacetsRestricted());
        // fullyRestricted was not posted and stays null.
        assertNull(saved.getFullyRestricted());
        assertEquals("pdf;png", saved.getSupportedUploadFormats());
        assertEquals(8, permissionsOf("Editors").size());

        // Builds one matcher per box that requires that property to be true on the
        // credentialProperties model object; the raw Iterable cast lets allOf take the array as a
        // list.
        org.hamcrest.Matcher<?>[] ticked = new org.hamcrest.Matcher<?>[BOXES.length];
        for (int i = 0; i < BOXES.length; i++) {
            ticked[i] = hasProperty(BOXES[i], is(true));
        }
        mvc.perform(get("/webadmin/credential/" + editors.getId()).cookie(session))
                .andExpect(view().name("credential"))
                .andExpect(model().attribute("credentialProperties", allOf((Iterable) java.util.Arrays.asList(ticked))));

        // Posting with only collectionEdit ticked must leave exactly that one permission, so an
        // edit replaces the role's permissions instead of adding to them.
        mvc.perform(post("/webadmin/credential/edit/" + editors.getId()).cookie(session).param("name", "Editors")
                .param("collectionEdit", "true"));
        assertEquals(java.util.Collections.singletonList(PermissionManager.getStudioCollectionEdit()), permissionsOf("Editors"));
    }

    @Test
    public void credentialScreenShowsRolesCollectionsAndDefaultProfileRoles() throws Exception {
        Credential viewers = addCredential("Viewers");
        // DEFAULT~0~0 has no collection row, yet the screen names it Independent Media Items.
        mvc.perform(post("/webadmin/credential/role/change/" + viewers.getId()).cookie(session)
                .param("role", "VIEWER").param("collectionId", "DEFAULT~0~0"));
        // contains with one matcher requires exactly one entry, so the credential's own role is
        // not in credRoleList; of the option maps, one must offer the plain collections and
        // DEFAULT~0~0 but not the shared CRED~3~3, and another must offer the role names keyed by
        // themselves.
        mvc.perform(get("/webadmin/credential/" + viewers.getId()).cookie(session))
                .andExpect(model().attribute("credRoleList", org.hamcrest.Matchers.contains(allOf(
                        hasProperty("collectionName", is("Independent Media Items")), hasProperty("role", is("VIEWER"))))))
                .andExpect(model().attribute("secondaryFormFields", allOf(
                        hasItemInArray(hasProperty("options", allOf(hasEntry("CRED~1~1", "Maps"),
                                hasEntry("DEFAULT~0~0", "Independent Media Items"), not(org.hamcrest.Matchers.hasKey("CRED~3~3"))))),
                        hasItemInArray(hasProperty("options", allOf(hasEntry("ADMIN", "ADMIN"), hasEntry("VIEWER", "VIEWER")))))));
    }

    @Test
    public void changeRoleGivesTheRoleWritesItsPermissionsUnlessADefaultProfileCoversIt() throws Exception {
        Credential cataloguers = addCredential("Cataloguers");
        String change = "/webadmin/credential/role/change/" + cataloguers.getId();
        // ADMIN on CRED~1~1 gives the role CRED~1~1:ADMIN, stores no RolePermission rows for that
        // name, and gives its collection map a maxResolution of 8.
        mvc.perform(post(change).cookie(session).param("role", "ADMIN").param("collectionId", "CRED~1~1"))
                .andExpect(redirectedUrl("/webadmin/credential/" + cataloguers.getId()));
        assertTrue(roleNamesOf(cataloguers).contains("CRED~1~1:ADMIN"));
        assertTrue(permissionsOf("CRED~1~1:ADMIN").isEmpty());
        assertEquals(8, credentialCollectionMapService.getCredentialCollectionMap(cataloguers.getId(), "CRED~1~1").getMaxResolution());

        // A custom role name such as Indexer is accepted and gets two permission rows.
        mvc.perform(post(change).cookie(session).param("role", "Indexer").param("collectionId", "CRED~2~2"));
        assertTrue(roleNamesOf(cataloguers).contains("CRED~2~2:Indexer"));
        assertEquals(2, permissionsOf("CRED~2~2:Indexer").size());

        // Naming the old role in roleName swaps it on the same collection: Indexer goes, EDITOR
        // comes, and the map now has a maxExportResolution of 4.
        mvc.perform(post(change).cookie(session).param("roleName", "CRED~2~2:Indexer").param("role", "EDITOR")
                .param("collectionId", "CRED~2~2"));
        List<String> roles = roleNamesOf(cataloguers);
        assertTrue(roles.contains("CRED~2~2:EDITOR"));
        assertFalse(roles.contains("CRED~2~2:Indexer"));
        assertEquals(4, credentialCollectionMapService.getCredentialCollectionMap(cataloguers.getId(), "CRED~2~2").getMaxExportResolution());
    }

    @Test
    public void aDuplicateRoleOrASecondRoleOnOneCollectionChangesNothing() throws Exception {
        Credential archivists = addCredential("Archivists");
        String change = "/webadmin/credential/role/change/" + archivists.getId();
        mvc.perform(post(change).cookie(session).param("role", "VIEWER").param("collectionId", "CRED~1~1"));
        List<String> before = roleNamesOf(archivists);
        // A repeat of the same role, and another role for a collection that already has one, both
        // leave the role list as it was.
        mvc.perform(post(change).cookie(session).param("role", "VIEWER").param("collectionId", "CRED~1~1"));
        mvc.perform(post(change).cookie(session).param("role", "EDITOR").param("collectionId", "CRED~1~1"));
        assertEquals(before, roleNamesOf(archivists));

        mvc.perform(post(change).cookie(session).param("role", "VIEWER").param("collectionId", "CRED~2~2"));
        before = roleNamesOf(archivists);
        // Moving CRED~2~2:VIEWER onto CRED~1~1, which already has a role, is refused whether the
        // new role matches the existing one or not.
        mvc.perform(post(change).cookie(session).param("roleName", "CRED~2~2:VIEWER").param("role", "VIEWER")
                .param("collectionId", "CRED~1~1"));
        mvc.perform(post(change).cookie(session).param("roleName", "CRED~2~2:VIEWER").param("role", "EDITOR")
                .param("collectionId", "CRED~1~1"));
        assertEquals(before, roleNamesOf(archivists));
    }

    @Test
    public void deleteRoleRemovesTheRoleAndItsCollectionMap() throws Exception {
        Credential guests = addCredential("Guests");
        mvc.perform(post("/webadmin/credential/role/change/" + guests.getId()).cookie(session)
                .param("role", "VIEWER").param("collectionId", "CRED~2~2"));
        // Deletion is a GET whose lowercase rolename parameter names the role; the credential's
        // map for that collection goes too, so its lookup gives null.
        mvc.perform(get("/webadmin/credential/role/delete/" + guests.getId()).cookie(session).param("rolename", "CRED~2~2:VIEWER"))
                .andExpect(redirectedUrl("/webadmin/credential/" + guests.getId()));
        assertFalse(roleNamesOf(guests).contains("CRED~2~2:VIEWER"));
        assertNull(credentialCollectionMapService.getCredentialCollectionMap(guests.getId(), "CRED~2~2"));
    }

    @Test
    public void deleteCredentialRemovesItsRolesAndPermissionsAndAnswersTheNextPage() throws Exception {
        Credential temporary = addCredential("Temporary");
        mvc.perform(post("/webadmin/credential/edit/" + temporary.getId()).cookie(session).param("name", "Temporary")
                .param("templateCreate", "true"));
        // The body is a JSON string, quotes included, holding the page to open next: credential 1.
        mvc.perform(delete("/webadmin/credential/" + temporary.getId()).cookie(session))
                .andExpect(content().string("\"/webadmin/credential/1\""));
        assertNull(credentialService.getCredentialByName("Temporary"));
        // The credential, its roles and the permissions of its own role named Temporary are all
        // gone.
        assertTrue(credentialRoleService.getCredentialRoles(temporary.getId()).isEmpty());
        assertTrue(permissionsOf("Temporary").isEmpty());
    }

    @Test
    public void rolesOfACollectionAndTheCredentialListComeAsJson() throws Exception {
        // Stores three rows for two role names, Curator twice; the endpoint must list each role
        // without its collectionId prefix.
        rolePermissionService.addAllRolePermissions(java.util.Arrays.asList(permission("CRED~2~2:Curator"),
                permission("CRED~2~2:Curator"), permission("CRED~2~2:Student")));
        mvc.perform(get("/webadmin/credential/get/roles").cookie(session).param("collectionId", "CRED~2~2"))
                .andExpect(jsonPath("$.roles", hasItem("Curator")))
                .andExpect(jsonPath("$.roles", hasItem("Student")))
                .andExpect(jsonPath("$.collectionType").value("lunaLibrary"));
        // As for the collection types, DEFAULT~0~0 and an unknown id give an empty collectionType.
        mvc.perform(get("/webadmin/credential/get/roles").cookie(session).param("collectionId", "DEFAULT~0~0"))
                .andExpect(jsonPath("$.collectionType").value(""));
        mvc.perform(get("/webadmin/credential/get/roles").cookie(session).param("collectionId", "NONE~9~9"))
                .andExpect(jsonPath("$.collectionType").value(""));
        // The credential list comes as a JSON array whose first element is credential 1, named
        // Default.
        mvc.perform(get("/webadmin/credential/list").cookie(session))
                .andExpect(jsonPath("$[0].id").value(1))
                .andExpect(jsonPath("$[0].name").value("Default"));
    }

    /**
     * A non-default RolePermission for the role, whose permission is the viewer annotation
     * permission with :CRED~2~2 appended.
     */
    private static RolePermission permission(String roleName) {
        RolePermission rp = new RolePermission();
        rp.setRoleName(roleName);
        rp.setPermission(PermissionManager.getViewerCollectionLevelAnnotations() + ":CRED~2~2");
        rp.setDefaultRole(false);
        return rp;
    }

    @Test
    public void withoutTheSuperAdminRoleAdministratorRolesAndTheAdministratorBoxAreRefused() throws Exception {
        Credential admins = addCredential("CredentialAdmins");
        // Ticked while signed in through the session, so CredentialAdmins holds the administrator
        // box before the bound subject acts.
        mvc.perform(post("/webadmin/credential/edit/" + admins.getId()).cookie(session).param("name", "CredentialAdmins")
                .param("lunaAdministrator", "true"));
        Credential staff = addCredential("Staff");

        SubjectThreadState editor = bindAdministratorWithoutSuperAdmin();
        try {
            // These requests carry no session cookie and run as the bound subject; the refused
            // role change comes out of perform as an exception whose cause is Shiro's
            // UnauthorizedException.
            Exception refused = assertThrows(Exception.class, () -> mvcForBoundSubject().perform(
                    post("/webadmin/credential/role/change/" + admins.getId()).param("role", "VIEWER").param("collectionId", "CRED~1~1")));
            assertTrue(refused.getCause() instanceof UnauthorizedException);
            // The same subject's edit of Staff does not throw, but only templateEdit is kept and
            // the administrator box is dropped, as checked after finally.
            mvcForBoundSubject().perform(post("/webadmin/credential/edit/" + staff.getId()).param("name", "Staff")
                    .param("lunaAdministrator", "true").param("templateEdit", "true"));
        } finally {
            // Clears the thread's Shiro state even when an assertion fails, so later tests do not
            // run as this subject.
            editor.clear();
        }
        assertFalse(roleNamesOf(admins).contains("CRED~1~1:VIEWER"));
        assertEquals(java.util.Collections.singletonList(PermissionManager.getStudioTemplateEdit()), permissionsOf("Staff"));
    }
}
