package com.talrabex.webadmin.config;

import org.springframework.aop.framework.autoproxy.DefaultAdvisorAutoProxyCreator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

/**
 * Configuration of the dispatcher servlet: the controllers, with Shiro's annotations
 * (@RequiresPermissions, @RequiresRoles) in force on them. A post-processor works only in its own
 * context, so this one proxies the controllers here; it finds SecurityConfig's advisor in the root
 * context.
 */
@Configuration
@EnableWebMvc
@ComponentScan(basePackages = "com.talrabex.webadmin.control")
public class WebAdminMvcConfig {

    @Bean
    public DefaultAdvisorAutoProxyCreator defaultAdvisorAutoProxyCreator() {
        DefaultAdvisorAutoProxyCreator creator = new DefaultAdvisorAutoProxyCreator();
        creator.setProxyTargetClass(true);
        return creator;
    }
}
