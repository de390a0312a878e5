package com.talrabex.webadmin;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.talrabex.webadmin.config.WebAdminAppConfig;
import com.talrabex.webadmin.config.WebAdminMvcConfig;
import com.talrabex.webadmin.domain.Credential;
import com.talrabex.webadmin.domain.CredentialRole;
import com.talrabex.webadmin.service.CredentialRoleService;

import com.selmevia.security.permission.PermissionManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.subject.support.SubjectThreadState;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The program as its initializer joins it: WebAdminAppConfig as the root context, WebAdminMvcConfig
 * for the dispatcher, the shiroFilter bean in front, served at /webadmin; H2 in memory.
 */
@RunWith(SpringRunner.class)
@WebAppConfiguration
@ContextHierarchy({ @ContextConfiguration(classes = WebAdminAppConfig.class),
        @ContextConfiguration(classes = WebAdminMvcConfig.class) })
public abstract class WebAdminTest {

    @Autowired
    protected WebApplicationContext context;

    @Autowired
    protected CredentialRoleService credentialRoleService;

    protected MockMvc mvc;

    @Before
    public void setUpMvc() {
        mvc = MockMvcBuilders.webAppContextSetup(context)
                .addFilters(context.getBean("shiroFilter", Filter.class))
                .defaultRequest(get("/webadmin").contextPath("/webadmin"))
                .build();
    }

    /**
     * The names of the roles the credential holds.
     */
    protected List<String> roleNamesOf(Credential credential) {
        List<String> roleNames = new ArrayList<String>();
        for (CredentialRole cr : credentialRoleService.getCredentialRoles(credential.getId())) {
            roleNames.add(cr.getRoleName());
        }
        return roleNames;
    }

    /**
     * Runs SQL on the test database, for rows that no screen of the program writes (collections, media
     * groups, settings).
     */
    protected void sql(String... statements) throws Exception {
        try (Connection connection = DriverManager.getConnection(System.getProperty("hibernate.connection.url"), "sa", "");
                Statement statement = connection.createStatement()) {
            for (String each : statements) {
                statement.execute(each);
            }
        }
    }

    /**
     * A MockMvc without the Shiro filter, for a subject that a test binds to its thread itself.
     */
    protected MockMvc mvcForBoundSubject() {
        return MockMvcBuilders.webAppContextSetup(context)
                .defaultRequest(get("/webadmin").contextPath("/webadmin"))
                .build();
    }

    /**
     * Binds to this thread a signed-in subject that holds the administrator permission but not the
     * super admin role; unbind() removes it again.
     */
    protected SubjectThreadState bindAdministratorWithoutSuperAdmin() {
        AuthorizingRealm realm = new AuthorizingRealm() {
            @Override
            protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
                SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
                info.addStringPermission(PermissionManager.getLunaAdministrator());
                return info;
            }

            @Override
            protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
                return null;
            }
        };
        DefaultSecurityManager securityManager = new DefaultSecurityManager(realm);
        Subject subject = new Subject.Builder(securityManager)
                .principals(new SimplePrincipalCollection("editor", realm.getName()))
                .authenticated(true).buildSubject();
        SubjectThreadState state = new SubjectThreadState(subject);
        state.bind();
        return state;
    }

    /**
     * Signs in through the login page with the settings' account; the cookie holds the session.
     */
    protected Cookie signIn() throws Exception {
        return signIn(null);
    }

    protected Cookie signIn(Cookie session) throws Exception {
        MockHttpServletRequestBuilder login = post("/webadmin/login.htm")
                .param("username", "admin").param("password", "webadmin");
        if (session != null) {
            login.cookie(session);
        }
        Cookie cookie = mvc.perform(login).andReturn().getResponse().getCookie("SSOcookie");
        return cookie != null ? cookie : session;
    }
}
