/*
 * Checks role properties, the per-collection role settings kept as role permissions and credential
 * maps, through the admin web endpoints and the services behind them. Before each test a
 * collection row is upserted with SQL and a session cookie is obtained. Every later request
 * carries that cookie. Role names are built as collection id, colon and role, such as
 * ROLE~1~1:Keeper. Tests save roles and read them back from the roleproperties screen model, or
 * query RolePermissionService and CredentialCollectionMapService directly. Helpers create
 * credentials with a user, post new collections as multipart XML and find one role on the screen.
 */
package com.talrabex.webadmin;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.talrabex.webadmin.domain.Credential;
import com.talrabex.webadmin.domain.RoleProperties;
import com.talrabex.webadmin.domain.RolePermission;
import com.talrabex.webadmin.service.CredentialCollectionMapService;
import com.talrabex.webadmin.service.CredentialService;
import com.talrabex.webadmin.service.RolePermissionService;
import com.talrabex.webadmin.util.WebAdminUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockPart;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultActions;

public class RolePropertiesTest extends WebAdminTest {

    /**
     * Fourteen boolean bean property names, each posted as "true" and then read back through its
     * getter by the same name, so adding a setting here covers both the request binding and the
     * getter.
     */
    private static final String[] SETTINGS = { "collectionLevelAnnotations", "editorMediaView", "editorMediaCreate",
            "editorMediaEdit", "editorMediaDelete", "editorMediaEnable", "editorMediaCommit", "editorEntityRead",
            "editorEntityCreate", "editorEntityEdit", "editorEntityDelete", "editorEntityEnable", "editorEntityExport",
            "editorEntityCommit" };

    @Autowired
    private CredentialService credentialService;
    @Autowired
    private RolePermissionService rolePermissionService;
    @Autowired
    private CredentialCollectionMapService credentialCollectionMapService;

    private Cookie session;

    @Before
    public void signInWithACollection() throws Exception {
        // MERGE with KEY (ID) inserts the row or updates it if present, so the setup can run
        // before every test without a duplicate-key failure; later assertions read its name
        // Letters and type lunaLibrary.
        sql("MERGE INTO MEDIA_COLLECTIONS (DTYPE, ID, COLLECTIONNAME, COLLECTIONTYPE, SORTORDER) KEY (ID) "
                + "VALUES ('MediaCollection', 'ROLE~1~1', 'Letters', 'lunaLibrary', 1)");
        session = signIn();
    }

    /**
     * Sends username and XML both as ordinary form parameters and as multipart parts, so the
     * controller finds the values whichever way it reads them. Callers assert 201 with LunaStatus
     * created on success, or 420 with LunaStatus failed for unreadable XML.
     */
    private ResultActions postCollection(String username, String xml) throws Exception {
        return mvc.perform(post("/webadmin/default/roleproperties").cookie(session)
                .contentType(MediaType.MULTIPART_FORM_DATA).param("username", username).param("mediaCollection", xml)
                .with(request -> {
                    request.addPart(new MockPart("username", username.getBytes(StandardCharsets.UTF_8)));
                    request.addPart(new MockPart("mediaCollection", xml.getBytes(StandardCharsets.UTF_8)));
                    return request;
                }));
    }

    /**
     * Builds the smallest collection XML used here: the given id and name, with collectionId
     * always 1.
     */
    private static String collectionXml(String lcid, String name) {
        return "<mediaCollection><id>" + lcid + "</id><collectionId>1</collectionId><collectionName>" + name
                + "</collectionName></mediaCollection>";
    }

    /**
     * Creates the credential through the controller, then fetches it by name to learn its
     * generated id, so names must be unique within a test. A user with password secret is then
     * bound to that id.
     */
    private Credential credentialWithUser(String name, String username) throws Exception {
        mvc.perform(post("/webadmin/credential/new").cookie(session).param("name", name));
        Credential credential = credentialService.getCredentialByName(name);
        mvc.perform(post("/webadmin/user").cookie(session).param("username", username).param("password", "secret")
                .param("credentialsId", credential.getId().toString()));
        return credential;
    }

    /**
     * The model value is cast without a check; a wrong attribute type would only fail later when
     * elements are read as RoleProperties.
     */
    @SuppressWarnings("unchecked")
    private List<RoleProperties> rolesOnScreen() throws Exception {
        MvcResult result = mvc.perform(get("/webadmin/roleproperties").cookie(session))
                .andExpect(view().name("roleProperties")).andReturn();
        return (List<RoleProperties>) result.getModelAndView().getModel().get("rolePropertiesList");
    }

    /**
     * Linear search by full role name; it returns null when the role is absent, so callers that
     * dereference the result fail with a NullPointerException instead of an assertion message.
     */
    private RoleProperties onScreen(String roleName) throws Exception {
        for (RoleProperties rp : rolesOnScreen()) {
            if (rp.getRoleName().equals(roleName)) {
                return rp;
            }
        }
        return null;
    }

    @Test
    public void everySettingSavedOnAroleReadsBackOnTheScreen() throws Exception {
        // Posts one role with every setting on and two resolutions; the saved role name becomes
        // ROLE~1~1:Keeper, and the save must redirect back to the list.
        org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder save = post("/webadmin/roleproperties")
                .cookie(session).param("collectionId", "ROLE~1~1").param("role", "Keeper")
                .param("maxViewableResolution", "7").param("maxExportResolution", "5");
        for (String setting : SETTINGS) {
            save.param(setting, "true");
        }
        mvc.perform(save).andExpect(redirectedUrl("/webadmin/roleproperties"));

        RoleProperties keeper = onScreen("ROLE~1~1:Keeper");
        assertEquals("Keeper", keeper.getRole());
        assertEquals("Letters", keeper.getCollectionName());
        assertEquals("lunaLibrary", keeper.getCollectionType());
        assertEquals("7", keeper.getMaxViewableResolution());
        assertEquals("5", keeper.getMaxExportResolution());
        for (String setting : SETTINGS) {
            // BeanUtils finds the read method for each setting name and invokes it on the loaded
            // role, so a setting that is posted but not stored fails with its own name as the
            // message.
            assertTrue(setting, (Boolean) org.springframework.beans.BeanUtils.getPropertyDescriptor(RoleProperties.class, setting)
                    .getReadMethod().invoke(keeper));
        }
        // Neither combined flag was posted, yet both must read true after every create and edit
        // setting was saved.
        assertTrue(keeper.isEditorEntityAddEditCombined());
        assertTrue(keeper.isEditorMediaAddEditCombined());
        // Every role shown must carry the collection:role form, not only the one saved above.
        for (RoleProperties rp : rolesOnScreen()) {
            assertTrue(rp.getRoleName().contains(":"));
        }
    }

    @Test
    public void independentMediaItemsKeepNoRecordSettingsAndABlankRoleIsRefused() throws Exception {
        // DEFAULT~0~0 takes only media settings: the record-level read and combined flags are
        // posted as true but must read back false, while the media view flag is kept.
        mvc.perform(post("/webadmin/roleproperties").cookie(session).param("collectionId", "DEFAULT~0~0")
                .param("role", "Browser").param("editorEntityRead", "true").param("editorEntityAddEditCombined", "true")
                .param("editorMediaView", "true"));
        RoleProperties browser = onScreen("DEFAULT~0~0:Browser");
        assertEquals("Independent Media Items", browser.getCollectionName());
        assertTrue(browser.isEditorMediaView());
        assertFalse(browser.isEditorEntityRead());
        assertFalse(browser.isEditorEntityCreate());

        // A role of only a space is refused with the error view instead of being saved.
        mvc.perform(post("/webadmin/roleproperties").cookie(session).param("collectionId", "ROLE~1~1").param("role", " "))
                .andExpect(view().name("error"));
    }

    @Test
    public void savingARoleUpdatesTheMapsOfItsCredentialsAndKeepsOneDefaultRole() throws Exception {
        Credential clerks = credentialWithUser("Clerks", "clerk");
        // The credential must first hold the Clerk role on ROLE~1~1, so that saving the role with
        // resolution 6 has a credential map to update; the map then reports 6.
        mvc.perform(post("/webadmin/credential/role/change/" + clerks.getId()).cookie(session)
                .param("role", "Clerk").param("collectionId", "ROLE~1~1"));
        mvc.perform(post("/webadmin/roleproperties").cookie(session).param("roleName", "ROLE~1~1:Clerk")
                .param("collectionId", "ROLE~1~1").param("role", "Clerk").param("maxViewableResolution", "6")
                .param("defaultRole", "true"));
        assertEquals(6, credentialCollectionMapService.getCredentialCollectionMap(clerks.getId(), "ROLE~1~1").getMaxResolution());

        // Saving a second default role, Visitor, must clear the flag on Clerk: the loop counts
        // defaults on ROLE~1~1 and expects exactly one, and that one is Visitor.
        mvc.perform(post("/webadmin/roleproperties").cookie(session).param("collectionId", "ROLE~1~1")
                .param("role", "Visitor").param("maxViewableResolution", "2").param("defaultRole", "true"));
        int defaults = 0;
        for (RoleProperties rp : rolesOnScreen()) {
            if (rp.getCollectionId().equals("ROLE~1~1") && rp.isDefaultRole()) {
                assertEquals("Visitor", rp.getRole());
                defaults++;
            }
        }
        assertEquals(1, defaults);
    }

    @Test
    public void deleteRoleRemovesItsPermissionsAndCredentialRoles() throws Exception {
        Credential porters = credentialWithUser("Porters", "porter");
        // The credential gets the Porter role first, so the delete has both permission rows and a
        // credential role to remove.
        mvc.perform(post("/webadmin/credential/role/change/" + porters.getId()).cookie(session)
                .param("role", "Porter").param("collectionId", "ROLE~1~1"));
        mvc.perform(delete("/webadmin/roleproperties").cookie(session).param("roleName", "ROLE~1~1:Porter"))
                .andExpect(status().isOk());
        assertTrue(rolePermissionService.getRolePermissionsByRoleName("ROLE~1~1:Porter").isEmpty());
        assertFalse(roleNamesOf(porters).contains("ROLE~1~1:Porter"));
    }

    @Test
    public void aNewCollectionGetsTheDefaultProfilesAndItsUploaderTheAdminRole() throws Exception {
        Credential uploaders = credentialWithUser("Uploaders", "uploader");
        // The upload is posted as the user bound to the Uploaders credential, so that credential
        // receives the new collection's admin role and a map row.
        postCollection("uploader", collectionXml("NEW~1~1", "Posters"))
                .andExpect(status().isCreated())
                .andExpect(header().string("LunaStatus", "created"));
        List<String> roles = new ArrayList<String>();
        // Permissions come one per row, so role names are collected without duplicates before
        // comparing them as a set of three profiles.
        for (RolePermission rp : rolePermissionService.getRolePermissionsByCollectionId("NEW~1~1")) {
            if (!roles.contains(rp.getRoleName())) {
                roles.add(rp.getRoleName());
            }
        }
        assertThat(roles, containsInAnyOrder("NEW~1~1:ADMIN", "NEW~1~1:EDITOR", "NEW~1~1:VIEWER"));
        assertTrue(roleNamesOf(uploaders).contains("NEW~1~1:ADMIN"));
        assertNotNull(credentialCollectionMapService.getCredentialCollectionMap(uploaders.getId(), "NEW~1~1"));
        // The shared admin profile bean must keep its own collection id after being applied, so
        // later collections start from the same profile.
        RoleProperties adminProfile = (RoleProperties) context.getBean("defaultProfiles", java.util.Map.class).get("admin");
        assertEquals("", adminProfile.getCollectionId());

        // Truncated XML cannot be parsed; the endpoint answers 420 with LunaStatus failed.
        postCollection("uploader", "<mediaCollection><id>").andExpect(status().is(420))
                .andExpect(header().string("LunaStatus", "failed"));
    }

    @Test
    public void aCollectionThatHasRolesGetsNoneFromTheDefaultProfiles() throws Exception {
        // Saving a role on OLD~1~1 first gives the collection existing permissions; creating the
        // collection afterwards must not add the default profiles, so the permission count stays
        // the same while the response is still 201.
        mvc.perform(post("/webadmin/roleproperties").cookie(session).param("collectionId", "OLD~1~1").param("role", "Owner"));
        int before = rolePermissionService.getRolePermissionsByCollectionId("OLD~1~1").size();
        postCollection("nobody", collectionXml("OLD~1~1", "Old")).andExpect(status().isCreated());
        assertEquals(before, rolePermissionService.getRolePermissionsByCollectionId("OLD~1~1").size());
    }

    @Test
    public void removingACollectionRemovesItsRolesPermissionsAndMaps() throws Exception {
        Credential movers = credentialWithUser("Movers", "mover");
        // GONE~1~10 begins with the text GONE~1~1; deleting GONE~1~1 must leave its rows, which
        // shows that removal matches the whole id and not a prefix.
        postCollection("nobody", collectionXml("GONE~1~10", "Gone ten"));
        postCollection("mover", collectionXml("GONE~1~1", "Gone"));
        assertTrue(roleNamesOf(movers).contains("GONE~1~1:ADMIN"));
        mvc.perform(delete("/webadmin/collection/all/roleproperties/GONE~1~1").cookie(session))
                .andExpect(status().isOk())
                .andExpect(header().string("LunaStatus", "success"));
        assertTrue(rolePermissionService.getRolePermissionsByCollectionId("GONE~1~1").isEmpty());
        assertFalse(roleNamesOf(movers).contains("GONE~1~1:ADMIN"));
        assertNull(credentialCollectionMapService.getCredentialCollectionMap(movers.getId(), "GONE~1~1"));

        // The neighbouring collection still has permissions after the first delete and loses them
        // only when deleted by its own id.
        assertFalse(rolePermissionService.getRolePermissionsByCollectionId("GONE~1~10").isEmpty());
        mvc.perform(delete("/webadmin/collection/all/roleproperties/GONE~1~10").cookie(session));
        assertTrue(rolePermissionService.getRolePermissionsByCollectionId("GONE~1~10").isEmpty());
    }

    @Test
    public void collectionIdsHaveThreeAlphanumericSegments() {
        assertTrue(WebAdminUtils.isValidLunaCollectionIdFormat("MEDIA~4~5"));
        assertTrue(WebAdminUtils.isValidLunaCollectionIdFormat("A-1~B_2~3"));
        assertFalse(WebAdminUtils.isValidLunaCollectionIdFormat("Editors"));
        assertFalse(WebAdminUtils.isValidLunaCollectionIdFormat("A~B~"));
        assertFalse(WebAdminUtils.isValidLunaCollectionIdFormat("A~B!~C"));
        assertFalse(WebAdminUtils.isValidLunaCollectionIdFormat(null));
    }

    /**
     * Delegates to Hamcrest's MatcherAssert so the generic matcher used above can be applied.
     */
    private static <T> void assertThat(T actual, org.hamcrest.Matcher<? super T> matcher) {
        org.hamcrest.MatcherAssert.assertThat(actual, matcher);
    }
}
