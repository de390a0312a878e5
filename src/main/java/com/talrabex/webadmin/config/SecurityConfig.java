/*
 * Builds the Apache Shiro security stack of the web admin app as Spring beans. A request enters
 * through the Shiro filter, whose ordered URL chain chooses anonymous access, the login filter,
 * the local filter, or authentication plus a role or permission check. The filter hands each
 * request to a security manager that consults two web-service realms, keeps sessions in a cache
 * identified by a cookie, and shares one Ehcache manager with both realms. Each realm reaches its
 * remote services through its own RestTemplate and HTTP client factory, whose converter lists
 * differ only in the JAXB marshaller that maps XML bodies to domain types. The last two beans make
 * Shiro annotations on proxied beans take effect.
 */
package com.talrabex.webadmin.config;

import com.talrabex.webadmin.domain.RoleProperties;
import com.talrabex.webadmin.domain.UserList;
import com.talrabex.webadmin.security.LunaShiroFilterFactoryBean;
import com.selmevia.insight.core.domain.ExtendedCollectionProperties;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.SharedExtendedCollectionProperties;
import com.selmevia.insight.core.domain.SharedMediaCollection;
import com.selmevia.insight.core.domain.iiif.ChangeActivity;
import com.selmevia.insight.core.domain.iiif.ChangeCollection;
import com.selmevia.insight.core.domain.iiif.ChangeItem;
import com.selmevia.insight.core.domain.iiif.ChangeObject;
import com.selmevia.insight.core.domain.iiif.ChangePage;
import com.selmevia.insight.core.domain.iiif.ChangeResource;
import com.selmevia.security.LunaAuthenticationInfo;
import com.selmevia.security.LunaAuthorizationInfo;
import com.selmevia.security.LunaToken;
import com.selmevia.security.client.LunaClientHttpRequestFactory;
import com.selmevia.security.client.filter.ConditionalSslFilter;
import com.selmevia.security.client.filter.LocalAnonymousFilter;
import com.selmevia.security.client.realm.LunaSecurityHttpClientFactory;
import com.selmevia.security.client.realm.WebServiceClientRealm;
import com.selmevia.security.mgt.CookieOnlyWebSessionManager;
import com.selmevia.security.mgt.LunaWebSecurityManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;

import org.apache.shiro.cache.MemoryConstrainedCacheManager;
import org.apache.shiro.cache.ehcache.EhCacheManager;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.session.mgt.eis.EnterpriseCacheSessionDAO;
import org.apache.shiro.spring.LifecycleBeanPostProcessor;
import org.apache.shiro.spring.security.interceptor.AuthorizationAttributeSourceAdvisor;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.servlet.SimpleCookie;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.springframework.aop.framework.autoproxy.DefaultAdvisorAutoProxyCreator;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.xml.MarshallingHttpMessageConverter;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.web.client.RestTemplate;

@SuppressWarnings({"SpringFacetCodeInspection"})
@Configuration
public class SecurityConfig implements EnvironmentAware {

    // Filled in by Spring through setEnvironment; read only by localAnonymousFilter, to resolve
    // placeholders outside the @Value parameters the other beans use.
    private Environment environment;

    // Spring calls this Aware callback while it initializes this configuration object, before the
    // object's @Bean methods are used to build beans.
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    // Calls init and destroy on Shiro beans that implement Initializable or Destroyable, such as
    // the Ehcache manager, so they start with the context and shut down with it.
    @Bean
    public LifecycleBeanPostProcessor lifecycleBeanPostProcessor() {
        return new LifecycleBeanPostProcessor();
    }

    // Holds active sessions in a Shiro cache keyed by session id; the session manager below reads
    // and writes sessions only through this object.
    @Bean
    public EnterpriseCacheSessionDAO sessionDAO() {
        return new EnterpriseCacheSessionDAO();
    }

    @Bean
    public SimpleCookie simpleCookie(@Value("${cookie.secure.enabled:true}") boolean secure) {
        // Sessions are identified by this cookie name alone; the session manager puts the session
        // id in it and reads it back from later requests.
        SimpleCookie cookie = new SimpleCookie("SSOcookie");
        // The root path makes the browser send the cookie with every URL of the host, not only
        // those under the page that set it.
        cookie.setPath("/");
        // Defaults to true when cookie.secure.enabled is absent, and a browser sends a secure
        // cookie only over HTTPS; set the property to false for plain HTTP.
        cookie.setSecure(secure);
        return cookie;
    }

    @Bean
    public DefaultWebSessionManager webSessionManager(SimpleCookie simpleCookie) {
        // The concrete class is CookieOnlyWebSessionManager, which is handed to Spring as its
        // DefaultWebSessionManager supertype.
        DefaultWebSessionManager mgr = new CookieOnlyWebSessionManager();
        // Calls to other @Bean methods inside a @Configuration class go through Spring's proxy, so
        // this returns the single sessionDAO bean rather than a second DAO.
        mgr.setSessionDAO(sessionDAO());
        mgr.setSessionIdCookie(simpleCookie);
        // 8 hours
        mgr.setGlobalSessionTimeout(28800000L);
        return mgr;
    }

    @Bean
    public MemoryConstrainedCacheManager shiroCacheManager() {
        return new MemoryConstrainedCacheManager();
    }

    @Bean
    public EhCacheManager ssoCacheManager() {
        EhCacheManager eh = new EhCacheManager();
        // The file must be on the classpath, or Ehcache cannot start when the lifecycle
        // post-processor initializes this manager. Both realms and the security manager call this
        // method and get the same instance.
        eh.setCacheManagerConfigFile("classpath:ehcache.xml");
        return eh;
    }

    @Bean
    public WebServiceClientRealm webServiceClientRealm(@Value("${webServiceClientRealm.authenticationWebServiceURL}") String authenticationWsUrl,
                                                       @Value("${webServiceClientRealm.authorizationWebServiceURL}") String authorizationWsUrl,
                                                       @Value("${webServiceClientRealm.userInfoWebServiceURL}") String userInfoWsUrl,
                                                       @Value("${webServiceClientRealm.sslCheckURL}") String sslCheckUrl,
                                                       @Value("${webServiceClientRealm.authorizationCacheWebServiceURL}") String authorizationCacheWsUrl,
                                                       @Value("${webServiceClientRealm.authenticationCacheWebServiceURL}") String authenticationCacheWsUrl,
                                                       @Value("${sys.username}") String authUsername,
                                                       @Value("${sys.password}") String authPassword,
                                                       @Value("${webServiceClientRealm.authorizationCachingEnabled}") boolean authorizationCachingEnabled) {
        // Primary realm: all nine properties lack defaults, so startup fails if any of them is
        // missing. Only this realm takes the authorization-caching switch.
        WebServiceClientRealm realm = new WebServiceClientRealm();
        // This template's XML converter uses lunaJaxbMarshaller, so the realm's XML exchanges use
        // the core-domain User and the Change types.
        realm.setRestTemplate(securityRestTemplate());
        realm.setCacheManager(ssoCacheManager());
        realm.setAuthenticationWebServiceURL(authenticationWsUrl);
        realm.setAuthorizationWebServiceURL(authorizationWsUrl);
        realm.setUserInfoWebServiceURL(userInfoWsUrl);
        realm.setSslCheckURL(sslCheckUrl);
        realm.setAuthorizationCacheWebServiceURL(authorizationCacheWsUrl);
        realm.setAuthenticationCacheWebServiceURL(authenticationCacheWsUrl);
        // The client factory carries the same three converters as securityRestTemplate, keeping
        // both HTTP paths of this realm on one set of XML types.
        realm.setHttpClientFactory(securityHttpClientFactory());
        realm.setAuthUsername(authUsername);
        realm.setAuthPassword(authPassword);
        realm.setAuthorizationCachingEnabled(authorizationCachingEnabled);

        return realm;
    }

    @Bean
    public WebServiceClientRealm libraryClientRealm(@Value("${webServiceClientRealm.authenticationWebServiceURL}") String authenticationWsUrl,
                                                    @Value("${webServiceClientRealm.authorizationWebServiceURL}") String authorizationWsUrl,
                                                    @Value("${webServiceClientRealm.userInfoWebServiceURL}") String userInfoWsUrl,
                                                    @Value("${webServiceClientRealm.sslCheckURL}") String sslCheckUrl,
                                                    @Value("${webServiceClientRealm.authorizationCacheWebServiceURL}") String authorizationCacheWsUrl,
                                                    @Value("${webServiceClientRealm.authenticationCacheWebServiceURL}") String authenticationCacheWsUrl,
                                                    @Value("${sys.username}") String authUsername,
                                                    @Value("${sys.password}") String authPassword) {

        // Second realm: it uses the same endpoints and system credentials as the first, but XML
        // passes through jaxbMarshaller and its web-admin domain types. Authorization caching is
        // not set, so the realm keeps its own default.
        WebServiceClientRealm realm = new WebServiceClientRealm();
        realm.setRestTemplate(libraryRestTemplate());
        realm.setCacheManager(ssoCacheManager());
        realm.setAuthenticationWebServiceURL(authenticationWsUrl);
        realm.setAuthorizationWebServiceURL(authorizationWsUrl);
        realm.setUserInfoWebServiceURL(userInfoWsUrl);
        realm.setSslCheckURL(sslCheckUrl);
        realm.setAuthorizationCacheWebServiceURL(authorizationCacheWsUrl);
        realm.setAuthenticationCacheWebServiceURL(authenticationCacheWsUrl);
        realm.setHttpClientFactory(libraryHttpClientFactory());
        realm.setAuthUsername(authUsername);
        realm.setAuthPassword(authPassword);

        return realm;
    }

    @Bean
    public LunaWebSecurityManager securityManager(WebServiceClientRealm webServiceClientRealm,
                                                  WebServiceClientRealm libraryClientRealm,
                                                  DefaultWebSessionManager webSessionManager) {
        LunaWebSecurityManager mgr = new LunaWebSecurityManager();
        // Both realms are registered in this list order, so a login or permission check can be
        // answered by the realm whose marshaller understands the reply.
        mgr.setRealms(Arrays.<Realm>asList(webServiceClientRealm, libraryClientRealm));
        mgr.setCacheManager(ssoCacheManager());
        mgr.setSessionManager(webSessionManager);
        // No remember-me manager is set, so the security manager sets no remember-me identity and
        // login state rests on the session cookie.
        mgr.setRememberMeManager(null);
        return mgr;
    }

    @Bean
    public ShiroFilterFactoryBean shiroFilter(LunaWebSecurityManager securityManager,
                                              @Value("${login.mode:normal}") String loginMode,
                                              @Value("${media.manager.host:localhost}") String mediaManagerHost) {
        // The subclass LunaShiroFilterFactoryBean builds the actual filter; this method only fills
        // in its URLs, named filters and chain map.
        ShiroFilterFactoryBean bean = new LunaShiroFilterFactoryBean();
        bean.setSecurityManager(securityManager);
        // When the roles or perms filters reject an authenticated user, Shiro sends the user here,
        // to the local login page.
        bean.setUnauthorizedUrl("/login.htm");
        bean.setLoginUrl("/login.htm");
        // The comparison ignores case, so SHIB also selects Shibboleth; any other value, including
        // the default normal, keeps the local login page.
        if ("shib".equalsIgnoreCase(loginMode)) {
            // The login URL points to the login servlet on the media manager host over HTTPS, with
            // a returnUrl that sends the user back to the /uploader path on the same host.
            String loginUrl = "https://" + mediaManagerHost
                    + "/luna/servlet/login?returnUrl=https://" + mediaManagerHost + "/uploader";
            bean.setLoginUrl(loginUrl);
            // These lines go to standard output, not to a logger, so they show up only on the
            // console of the servlet container.
            System.out.println(">>> Shiro loginUrl set to Shibboleth: " + loginUrl);
        } else {
            bean.setLoginUrl("/login.htm");
            System.out.println(">>> Shiro loginUrl set to normal: /login.htm");
        }
        // The keys login and local are the names that the chain definitions below use; anon,
        // authc, roles and perms are Shiro's built-in filter names.
        Map<String, Filter> filters = new HashMap<String, Filter>();
        filters.put("login", loginConditionalSslFilter());
        filters.put("local", localAnonymousFilter());
        bean.setFilters(filters);
        // Shiro checks patterns in insertion order and applies the first one that matches, so the
        // order of these entries is part of the access rules.
        LinkedHashMap<String, String> chains = new LinkedHashMap<String, String>();
        // Static resources and the logout page need no session; the login page goes through the
        // conditional SSL filter registered as login.
        chains.put("/resources/**", "anon");
        chains.put("/login.htm", "login");
        chains.put("/logout.htm", "anon");
        chains.put("/users/find", "local[LUNA_Administrator]");
        chains.put("/users/find**", "local[LUNA_Administrator]");
        chains.put("/getuser", "local[LUNA_Administrator]");
        chains.put("/getlibraryusers", "local[LUNA_Administrator]");
        chains.put("/file/extensions/allowed", "local[LUNA_Administrator]");
        // roles[SuperAdmin] tests for a role, while perms[LUNA_Administrator] tests for a
        // permission string, so a user may pass one kind of check and fail the other.
        chains.put("/appconfigs", "authc, roles[SuperAdmin]");
        chains.put("/appconfig", "authc, roles[SuperAdmin]");
        chains.put("/users", "authc, perms[LUNA_Administrator]");
        chains.put("/users/**", "authc, perms[LUNA_Administrator]");
        chains.put("/roleproperties", "authc, perms[LUNA_Administrator]");
        chains.put("/addcredentialroles", "authc, roles[SuperAdmin]");
        chains.put("/addrolepermission", "authc, roles[SuperAdmin]");
        chains.put("/rolepermission", "authc, roles[SuperAdmin]");
        chains.put("/credential/**", "authc, perms[LUNA_Administrator]");
        chains.put("/collections", "authc, perms[LUNA_Administrator]");
        chains.put("/mediagroups", "authc, perms[LUNA_Administrator]");
        chains.put("/presentations", "authc, perms[LUNA_Administrator]");
        chains.put("/ipranges", "authc, perms[LUNA_Administrator]");
        chains.put("/maintenancemode", "authc, perms[LUNA_Administrator]");
        chains.put("/extendedcollectionproperties", "authc, perms[LUNA_Administrator]");
        chains.put("/sharedextendedcollectionprops", "authc, perms[LUNA_Administrator]");
        chains.put("/categories", "authc, perms[LUNA_Administrator]");
        chains.put("/categories/**", "authc, perms[LUNA_Administrator]");
        // Catch-all entry: every path not matched above needs login and the LUNA_Administrator
        // permission, so it must stay last.
        chains.put("/**", "authc, perms[LUNA_Administrator]");
        bean.setFilterChainDefinitionMap(chains);
        return bean;
    }

    @Bean
    public ConditionalSslFilter loginConditionalSslFilter() {
        return new ConditionalSslFilter();
    }

    @Bean
    public LocalAnonymousFilter localAnonymousFilter() {
        LocalAnonymousFilter filter = new LocalAnonymousFilter();
        // If the environment was never injected, the filter is returned without a service username
        // or token.
        if (environment != null) {
            // Startup fails here if sys.username cannot be resolved, because
            // resolveRequiredPlaceholders throws instead of returning the raw placeholder.
            filter.setServiceUsername(environment.resolveRequiredPlaceholders("${sys.username}"));
            // The trailing colon gives the placeholder an empty default, so a missing serviceToken
            // property does not stop startup.
            filter.setServiceToken(environment.resolvePlaceholders("${localAnonymousFilter.serviceToken:}"));
        }
        return filter;
    }

    @Bean
    public RestTemplate securityRestTemplate() {
        // RestTemplate uses the first converter that handles a type, so plain strings are tried
        // before XML marshalling, and JSON comes last.
        RestTemplate rt = new RestTemplate();
        // Both templates share the one request factory bean, so settings on it apply to calls from
        // both realms.
        rt.setRequestFactory(commonsClientHttpRequestFactory());
        rt.setMessageConverters(Arrays.<HttpMessageConverter<?>>asList(stringHttpMessageConverter(),
                securityMarshallingConverter(), jsonConverter()));
        return rt;
    }

    @Bean
    public RestTemplate libraryRestTemplate() {
        RestTemplate rt = new RestTemplate();
        rt.setRequestFactory(commonsClientHttpRequestFactory());
        rt.setMessageConverters(Arrays.<HttpMessageConverter<?>>asList(stringHttpMessageConverter(),
                libraryMarshallingConverter(), jsonConverter()));
        return rt;
    }

    @Bean
    public LunaClientHttpRequestFactory commonsClientHttpRequestFactory() {
        return new LunaClientHttpRequestFactory();
    }

    @Bean
    public StringHttpMessageConverter stringHttpMessageConverter() {
        return new StringHttpMessageConverter();
    }

    @Bean
    public MarshallingHttpMessageConverter securityMarshallingConverter() {
        // XML bodies for the security realm use the marshaller bound to the core-domain classes.
        return new MarshallingHttpMessageConverter(lunaJaxbMarshaller());
    }

    @Bean
    public MarshallingHttpMessageConverter libraryMarshallingConverter() {
        // XML bodies for the library realm use the marshaller bound to the web-admin domain
        // classes.
        return new MarshallingHttpMessageConverter(jaxbMarshaller());
    }

    @Bean
    public MappingJackson2HttpMessageConverter jsonConverter() {
        MappingJackson2HttpMessageConverter c = new MappingJackson2HttpMessageConverter();
        // Limits this converter to exactly application/json, so any other content type has to be
        // handled by the string or XML converters.
        c.setSupportedMediaTypes(Collections.singletonList(MediaType.APPLICATION_JSON));
        return c;
    }

    @Bean
    public Jaxb2Marshaller jaxbMarshaller() {
        Jaxb2Marshaller m = new Jaxb2Marshaller();
        // The JAXB context is built only from these classes, so an XML body of any other type
        // cannot be read or written through this marshaller. This list holds the web-admin User,
        // UserList and RoleProperties.
        m.setClassesToBeBound(new Class[]{LunaAuthenticationInfo.class, LunaAuthorizationInfo.class,
                LunaToken.class, com.talrabex.webadmin.domain.User.class, UserList.class, RoleProperties.class
                , MediaCollection.class, SharedMediaCollection.class,
                ExtendedCollectionProperties.class, SharedExtendedCollectionProperties.class});
        return m;
    }

    @Bean
    public Jaxb2Marshaller lunaJaxbMarshaller() {
        Jaxb2Marshaller m = new Jaxb2Marshaller();
        // The same-named User here comes from the core domain package, which is why it is written
        // fully qualified; this context also covers the Change types that the other one leaves
        // out.
        m.setClassesToBeBound(
                new Class[]{LunaAuthenticationInfo.class, LunaAuthorizationInfo.class, LunaToken.class,
                        com.selmevia.insight.core.domain.User.class, MediaCollection.class,
                        ExtendedCollectionProperties.class, SharedMediaCollection.class,
                        ChangeActivity.class, ChangeCollection.class, ChangeItem.class,
                        ChangeObject.class, ChangePage.class, ChangeResource.class});
        return m;
    }

    @Bean
    public LunaSecurityHttpClientFactory securityHttpClientFactory() {
        LunaSecurityHttpClientFactory f = new LunaSecurityHttpClientFactory();
        // The converter list matches securityRestTemplate, including the same converter bean
        // instances.
        f.setMessageConverters(Arrays.<HttpMessageConverter<?>>asList(stringHttpMessageConverter(),
                securityMarshallingConverter(), jsonConverter()));
        return f;
    }

    @Bean
    public LunaSecurityHttpClientFactory libraryHttpClientFactory() {
        LunaSecurityHttpClientFactory f = new LunaSecurityHttpClientFactory();
        // The converter list matches libraryRestTemplate, so this factory and that template map
        // the same XML types.
        f.setMessageConverters(Arrays.<HttpMessageConverter<?>>asList(stringHttpMessageConverter(),
                libraryMarshallingConverter(), jsonConverter()));
        return f;
    }

    @Bean
    public DefaultAdvisorAutoProxyCreator defaultAdvisorAutoProxyCreator() {
        DefaultAdvisorAutoProxyCreator creator = new DefaultAdvisorAutoProxyCreator();
        // Class-based proxies let the advisor wrap beans that implement no interface, such as
        // controllers with Shiro annotations on their methods.
        creator.setProxyTargetClass(true);
        return creator;
    }

    @Bean
    public AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor(LunaWebSecurityManager securityManager) {
        AuthorizationAttributeSourceAdvisor advisor = new AuthorizationAttributeSourceAdvisor();
        // The advisor checks Shiro authorization annotations against this security manager
        // whenever a proxied method is called.
        advisor.setSecurityManager(securityManager);
        return advisor;
    }
}
