package com.talrabex.webadmin;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.talrabex.webadmin.config.WebAdminAppConfig;
import com.talrabex.webadmin.config.WebAdminMvcConfig;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;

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

    protected MockMvc mvc;

    @Before
    public void setUpMvc() {
        mvc = MockMvcBuilders.webAppContextSetup(context)
                .addFilters(context.getBean("shiroFilter", Filter.class))
                .defaultRequest(get("/webadmin").contextPath("/webadmin"))
                .build();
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
