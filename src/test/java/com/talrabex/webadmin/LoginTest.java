/*
 * Checks the web admin sign-in through MockMvc requests against the login page and form post, and
 * one direct call that builds the single sign-on filter. Each test sends requests through the
 * inherited mvc client and asserts on status, headers, views, model and redirects. The last test
 * carries one cookie across three requests, so the order of those calls matters: the first creates
 * the cookie, the second signs in with it and the third reuses it.
 */
package com.talrabex.webadmin;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.hasItemInArray;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.talrabex.webadmin.config.SecurityConfig;

import javax.servlet.http.Cookie;

import org.junit.Test;

public class LoginTest extends WebAdminTest {

    @Test
    public void loginScreenShowsTheLabelsAndRefusesFrames() throws Exception {
        // A GET needs no session: the page must answer 200, refuse framing through the DENY
        // header, forward to the login JSP and offer both a Username and a Password field, matched
        // by label in any order within the formFields array.
        mvc.perform(get("/webadmin/login.htm"))
                .andExpect(status().isOk())
                .andExpect(header().string("X-Frame-Options", "DENY"))
                .andExpect(forwardedUrl("/WEB-INF/views/login.jsp"))
                .andExpect(model().attribute("formFields", allOf(hasItemInArray(hasProperty("label", is("Username"))),
                        hasItemInArray(hasProperty("label", is("Password"))))));
    }

    @Test
    public void theSettingsAccountIsRedirectedToTheCredentials() throws Exception {
        // Valid settings credentials end in a redirect to the credential page, given as an
        // absolute URL on the MockMvc default host.
        mvc.perform(post("/webadmin/login.htm").param("username", "admin").param("password", "webadmin"))
                .andExpect(redirectedUrl("http://localhost/webadmin/credential"));
    }

    @Test
    public void aWrongPasswordOrAnUnknownNameGets401AndTheLoginScreen() throws Exception {
        // A failed password gives no redirect: it answers 401, renders the login view again and
        // exposes the message as a request attribute.
        mvc.perform(post("/webadmin/login.htm").param("username", "admin").param("password", "wrong"))
                .andExpect(status().isUnauthorized())
                .andExpect(view().name("login"))
                .andExpect(request().attribute("error", "Login invalid"));
        // An unknown name with the valid password must fail the same way, so the status alone does
        // not reveal which field was wrong.
        mvc.perform(post("/webadmin/login.htm").param("username", "nobody").param("password", "webadmin"))
                .andExpect(status().isUnauthorized());
    }

    @Test
    public void theSingleSignOnLoginReturnsOverHttps() {
        // The filter is built with a null first argument, so only the two string arguments shape
        // the login URL: the host fills both the login address and the return address, each over
        // https.
        assertEquals("https://media.example/luna/servlet/login?returnUrl=https://media.example/uploader",
                new SecurityConfig().shiroFilter(null, "shib", "media.example").getLoginUrl());
    }

    @Test
    public void autoLoginRendersTheUsersView() throws Exception {
        // With autoLogin set to TRUE the same valid post renders the users view directly instead
        // of redirecting to the credential page.
        mvc.perform(post("/webadmin/login.htm").param("username", "admin").param("password", "webadmin")
                .param("autoLogin", "TRUE"))
                .andExpect(view().name("users"));
    }

    @Test
    public void aPageAskedForBeforeSigningInIsShownAfterIt() throws Exception {
        // An unauthenticated GET is redirected to the login page and receives the SSOcookie;
        // posting the login with that cookie must send the browser back to the page first asked
        // for, and the same cookie then opens it.
        Cookie session = mvc.perform(get("/webadmin/users"))
                .andExpect(redirectedUrl("/webadmin/login.htm"))
                .andReturn().getResponse().getCookie("SSOcookie");
        mvc.perform(post("/webadmin/login.htm").cookie(session)
                .param("username", "admin").param("password", "webadmin"))
                .andExpect(redirectedUrl("http://localhost/webadmin/users"));
        mvc.perform(get("/webadmin/users").cookie(session)).andExpect(view().name("users"));
    }
}
