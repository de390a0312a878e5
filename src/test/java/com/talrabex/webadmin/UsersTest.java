/*
 * Checks user administration through the admin controllers: adding and editing users, batch edits,
 * deletes, listings and the endpoints that answer without a session. Before each test every user,
 * including SYSTEM, is deleted, the service is initialized again and a session cookie is obtained.
 * Users are then created through the add helper. Refusals are checked against redirects or JSON
 * errors built from the English message bundle. Two tests bind a Shiro subject without super-admin
 * rights and clear it in a finally block, and one replaces the userService singleton and restores
 * it, so the shared context is left as found.
 */
package com.talrabex.webadmin;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.talrabex.webadmin.domain.Credential;
import com.talrabex.webadmin.domain.User;
import com.talrabex.webadmin.service.CredentialService;
import com.talrabex.webadmin.service.UserService;
import com.selmevia.insight.core.utils.PasswordEncryptUtils;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.Cookie;

import org.apache.shiro.subject.support.SubjectThreadState;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

public class UsersTest extends WebAdminTest {

    @Autowired
    private UserService userService;

    @Autowired
    private CredentialService credentialService;

    private Cookie session;

    @Before
    public void startWithoutUsers() throws Exception {
        // Collects every listed id first so all users go in one batch delete call.
        List<User> users = userService.listUsers();
        Integer[] ids = new Integer[users.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = users.get(i).getId();
        }
        userService.batchDeleteUsers(ids);
        // SYSTEM is looked up and deleted on its own, so it is gone even if the list above left it
        // out.
        User system = userService.getUser("SYSTEM");
        if (system != null) {
            userService.deleteUser(system);
        }
        userService.initialize();
        session = signIn();
    }

    /**
     * The varargs are name/value pairs taken two at a time; an odd count makes the last name read
     * past the array and throw.
     */
    private ResultActions addUser(String username, String... params) throws Exception {
        org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request =
                post("/webadmin/user").cookie(session).param("username", username);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mvc.perform(request);
    }

    /**
     * Builds the redirect a refusal must produce: the users page with the English text for the
     * key, URL-encoded as errorMsg, so assertions follow the message bundle rather than fixed
     * text.
     */
    private String refusedWith(String key) throws Exception {
        return "/webadmin/users?errorMsg=" + URLEncoder.encode(context.getMessage(key, null, Locale.ENGLISH), "UTF-8");
    }

    @Test
    public void usersScreenListsTheUsersWithoutSystemOrPasswords() throws Exception {
        // The authenticator is given as a full class name but must be listed by its simple name.
        addUser("alice", "password", "secret", "authenticatorType", "com.example.auth.LdapAuthenticator");
        // SYSTEM is added only to show it is hidden: contains requires the list to hold exactly
        // one matching element, alice.
        addUser("SYSTEM", "password", "secret");
        mvc.perform(get("/webadmin/users").cookie(session).param("errorMsg", "shown"))
                .andExpect(view().name("users"))
                .andExpect(model().attribute("errorMsg", "shown"))
                .andExpect(model().attribute("userList", contains(listedAs("alice", "LdapAuthenticator", "Default"))))
                .andExpect(model().attribute("formFields", hasItem(hasProperty("name", is("superAdmin")))));
    }

    /**
     * Matches a listed user by name, authenticator and credential display name, and requires the
     * password to be empty so no digest reaches the view.
     */
    private static org.hamcrest.Matcher<Object> listedAs(String username, String authenticatorType, String credential) {
        return org.hamcrest.Matchers.allOf(hasProperty("username", is(username)), hasProperty("password", is("")),
                hasProperty("authenticatorType", is(authenticatorType)),
                hasProperty("credentialDisplayName", is(credential)));
    }

    @Test
    public void addUserDigestsThePasswordFillsTheDefaultsAndKeepsThePasswordOnEdit() throws Exception {
        // The name is sent with spaces yet found as bob, so it is trimmed; the stored password is
        // the digest of secret, not the plain text.
        addUser(" bob ", "password", "secret").andExpect(redirectedUrl("users"));
        User bob = userService.getUser("bob");
        assertEquals(PasswordEncryptUtils.digest("secret"), bob.getPassword());
        // Fields not posted take defaults: credential 1, disabled and thumbnail size 1.
        assertEquals(Integer.valueOf(1), bob.getCredentialsId());
        assertEquals(Boolean.FALSE, bob.getEnabled());
        assertEquals(Integer.valueOf(1), bob.getDefaultThumbnailSize());
        assertEquals("00000000000000000000000000", bob.getDisplayHelpfulTips());

        // The edit sends the id but no password; the stored digest must stay unchanged while email
        // and enabled are updated.
        addUser("bob", "id", bob.getId().toString(), "enabled", "true", "email", "bob@example.org")
                .andExpect(redirectedUrl("users"));
        User edited = userService.getUser(bob.getId());
        assertEquals(PasswordEncryptUtils.digest("secret"), edited.getPassword());
        assertEquals("bob@example.org", edited.getEmail());
        assertEquals(Boolean.TRUE, edited.getEnabled());
    }

    @Test
    public void addUserRefusesWhatItsChecksForbid() throws Exception {
        // A blank name fails validation with the error view and a message mentioning username,
        // instead of a redirect.
        addUser("  ", "password", "secret").andExpect(view().name("error"))
                .andExpect(model().attribute("errorMsgs", hasItem(containsString("username"))));
        addUser("carol", "password", "secret");
        // The second carol is refused as a duplicate; dave has no password and erin names an id
        // that does not exist, and each refusal redirects with its own message.
        addUser("carol", "password", "other").andExpect(redirectedUrl(refusedWith("error.user.name.already.exists")));
        addUser("dave").andExpect(redirectedUrl(refusedWith("error.user.password.empty")));
        addUser("erin", "id", "999999").andExpect(redirectedUrl(refusedWith("error.user.not.found")));
        assertNull(userService.getUser("dave"));

        addUser("root", "password", "secret", "superAdmin", "true");
        User root = userService.getUser("root");
        // Editing root without the superAdmin parameter would take the flag away, so the edit is
        // refused and root stays super admin.
        addUser("root", "id", root.getId().toString())
                .andExpect(redirectedUrl(refusedWith("error.cannot.unassign.last.super.admin")));
        assertTrue(userService.getUser(root.getId()).isSuperAdmin());
    }

    @Test
    public void onlyASuperAdminGivesAnAdministratorCredential() throws Exception {
        // Creates a credential and marks it as administrator, so assigning it becomes a privileged
        // act.
        mvc.perform(post("/webadmin/credential/new").cookie(session).param("name", "UserAdmins"));
        Credential admins = credentialService.getCredentialByName("UserAdmins");
        mvc.perform(post("/webadmin/credential/edit/" + admins.getId()).cookie(session)
                .param("name", "UserAdmins").param("lunaAdministrator", "true"));

        // The returned thread state is cleared in the finally block, so the bound subject cannot
        // leak into later tests on this thread.
        SubjectThreadState editor = bindAdministratorWithoutSuperAdmin();
        try {
            // No session cookie is sent; the refusal must redirect with its own message, and frank
            // must not be created.
            mvcForBoundSubject().perform(post("/webadmin/user").param("username", "frank").param("password", "secret")
                    .param("credentialsId", admins.getId().toString()))
                    .andExpect(redirectedUrl(refusedWith("error.user.admin.credential.not.permitted")));
            assertNull(userService.getUser("frank"));
        } finally {
            editor.clear();
        }
    }

    @Test
    public void editUsersSetsEachUserButNeverUnassignsEverySuperAdmin() throws Exception {
        addUser("root", "password", "secret", "superAdmin", "true");
        addUser("gina", "password", "secret");
        addUser("hank", "password", "secret");
        String gina = userService.getUser("gina").getId().toString();
        String hank = userService.getUser("hank").getId().toString();
        String root = userService.getUser("root").getId().toString();

        // Two ids in one post apply the same enabled value to each user.
        mvc.perform(post("/webadmin/users").cookie(session).param("ids", gina, hank).param("enabled", "true"))
                .andExpect(redirectedUrl("users"));
        assertEquals(Boolean.TRUE, userService.getUser("gina").getEnabled());
        assertEquals(Boolean.TRUE, userService.getUser("hank").getEnabled());

        // This batch post carries no superAdmin value, so applying it to root would leave no super
        // admin; the whole request is refused and root keeps the flag.
        mvc.perform(post("/webadmin/users").cookie(session).param("ids", root, gina))
                .andExpect(redirectedUrl(refusedWith("error.cannot.unassign.last.super.admin")));
        assertTrue(userService.getUser("root").isSuperAdmin());
    }

    @Test
    public void deletingUsersKeepsTheLastSuperAdminEvenAfterTheServiceIsCreatedAnew() throws Exception {
        addUser("root", "password", "secret", "superAdmin", "true");
        addUser("ivan", "password", "secret");
        addUser("jane", "password", "secret");
        String root = userService.getUser("root").getId().toString();

        // A new userService is created from the parent factory to show that a fresh instance reads
        // existing super admins, then removed so the original instance is registered again for the
        // rest of the context.
        DefaultListableBeanFactory factory = (DefaultListableBeanFactory)
                ((ConfigurableApplicationContext) context.getParent()).getBeanFactory();
        factory.destroySingleton("userService");
        UserService created = factory.getBean("userService", UserService.class);
        factory.destroySingleton("userService");
        factory.registerSingleton("userService", userService);
        assertEquals(1, created.getSuperAdmins().size());

        // Ids arrive as one comma-joined string; because root is among them the batch delete
        // answers 405 with the unassign message in JSON.
        mvc.perform(delete("/webadmin/users").cookie(session).param("ids", root + ","
                + userService.getUser("ivan").getId()))
                .andExpect(status().isMethodNotAllowed())
                .andExpect(jsonPath("$.error").value(context.getMessage("error.cannot.unassign.last.super.admin", null, Locale.ENGLISH)));
        // Deleting root alone answers 405 with a different message key, and root must still exist
        // afterwards.
        mvc.perform(delete("/webadmin/user").cookie(session).param("id", root))
                .andExpect(status().isMethodNotAllowed())
                .andExpect(jsonPath("$.error").value(context.getMessage("error.cannot.delete.last.super.admin", null, Locale.ENGLISH)));
        assertNotNull(userService.getUser("root"));

        // Once no super admin is involved, both delete forms answer 200 and the users are gone.
        mvc.perform(delete("/webadmin/users").cookie(session).param("ids", userService.getUser("ivan").getId().toString()))
                .andExpect(status().isOk());
        mvc.perform(delete("/webadmin/user").cookie(session).param("id", userService.getUser("jane").getId().toString()))
                .andExpect(status().isOk());
        assertNull(userService.getUser("ivan"));
        assertNull(userService.getUser("jane"));
    }

    @Test
    public void aNonSuperAdminDeletesNoPrivilegedUser() throws Exception {
        addUser("root", "password", "secret", "superAdmin", "true");
        addUser("other", "password", "secret", "superAdmin", "true");
        String other = userService.getUser("other").getId().toString();
        SubjectThreadState editor = bindAdministratorWithoutSuperAdmin();
        try {
            // The batch and single deletes of another super admin both answer 405 for a subject
            // without super-admin rights, and the user survives.
            mvcForBoundSubject().perform(delete("/webadmin/users").param("ids", other))
                    .andExpect(status().isMethodNotAllowed());
            mvcForBoundSubject().perform(delete("/webadmin/user").param("id", other))
                    .andExpect(status().isMethodNotAllowed())
                    .andExpect(jsonPath("$.error").value(context.getMessage("error.only.super.admin.can.delete", null, Locale.ENGLISH)));
        } finally {
            editor.clear();
        }
        assertNotNull(userService.getUser("other"));
    }

    @Test
    public void theServiceCallsOfThisMachineNeedNoSignIn() throws Exception {
        addUser("kate", "password", "secret");
        addUser("karl", "password", "secret");
        addUser("SYSTEM", "password", "secret");
        // These requests send no session cookie; the returned user carries an empty password.
        mvc.perform(get("/webadmin/getuser").param("username", "kate"))
                .andExpect(jsonPath("$.username").value("kate"))
                .andExpect(jsonPath("$.password").value(""));
        // Prefix search returns matching names sorted, and SYSTEM never appears even when the
        // prefix matches it.
        mvc.perform(get("/webadmin/users/find").param("prefix", "ka"))
                .andExpect(content().string("[\"karl\",\"kate\"]"));
        mvc.perform(get("/webadmin/users/find").param("prefix", "SY"))
                .andExpect(content().string("[]"));
        // kate took the default credential 1, so her allowed extensions equal that credential's
        // upload formats.
        mvc.perform(get("/webadmin/file/extensions/allowed").param("username", "kate"))
                .andExpect(content().string(credentialService.getCredential(1).getSupportedUploadFormats()));
        String karl = userService.getUser("karl").getId().toString();
        // With a userid only that user is returned; without one, kate and karl come in the order
        // they were added and SYSTEM is left out.
        mvc.perform(get("/webadmin/getlibraryusers").param("userid", karl))
                .andExpect(jsonPath("$.users[*].username", contains("karl")))
                .andExpect(jsonPath("$.users[0].password").value(""));
        mvc.perform(get("/webadmin/getlibraryusers"))
                .andExpect(jsonPath("$.users[*].username", contains("kate", "karl")));

        // SYSTEM_RANGE(20001, 22001) inserts 2001 users named many20001 to many22001 in one
        // statement.
        sql("INSERT INTO USERS (ID, USERNAME) SELECT X, 'many' || X FROM SYSTEM_RANGE(20001, 22001)");
        org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder many = get("/webadmin/getlibraryusers");
        // All 2001 ids are requested in descending order; the answer must still hold all of them
        // in ascending order, first many20001 at index 0 and last many22001 at index 2000.
        for (int id = 22001; id > 20000; id--) {
            many.param("userid", Integer.toString(id));
        }
        mvc.perform(many).andExpect(jsonPath("$.users[0].username").value("many20001"))
                .andExpect(jsonPath("$.users[2000].username").value("many22001"));
        // Removes the bulk rows by id so only the users made through the controller remain.
        sql("DELETE FROM USERS WHERE ID > 20000");
    }

    @Test
    public void allUsersComeAsXmlOrJsonWithoutPasswords() throws Exception {
        addUser("lena", "password", "secret");
        // Both XML and JSON listings must show the user and its super-admin flag but never the
        // password digest.
        mvc.perform(get("/webadmin/getallusers").cookie(session).accept(MediaType.APPLICATION_XML))
                .andExpect(content().string(containsString("<username>lena</username>")))
                .andExpect(content().string(containsString("<superAdmin>false</superAdmin>")))
                .andExpect(content().string(not(containsString(PasswordEncryptUtils.digest("secret")))));
        mvc.perform(get("/webadmin/getallusers").cookie(session).accept(MediaType.APPLICATION_JSON))
                .andExpect(jsonPath("$.users[0].username").value("lena"))
                .andExpect(jsonPath("$.users[0].password").value(""));
    }
}
