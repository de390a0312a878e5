/*
 * Sets up the main application context: it scans the package for components, leaving out the MVC
 * configuration and one package pattern, reads administrator.properties for placeholders and
 * imports the XML view definitions. It then declares the service implementations, view and message
 * resolution, and multipart handling. A YAML-reading ObjectMapper parses profiles.yml into two
 * role-property maps, and a password-based string encryptor is configured for Hibernate. The two
 * profile beans each read the whole file on their own and differ only in which block under
 * profiles they pick.
 */
package com.talrabex.webadmin.config;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.talrabex.webadmin.domain.RoleProperties;
import com.talrabex.webadmin.service.ApplicationConfigurationServiceImpl;
import com.talrabex.webadmin.service.CategoryCollectionMapServiceImpl;
import com.talrabex.webadmin.service.CategoryServiceImpl;
import com.talrabex.webadmin.service.CredentialCollectionMapServiceImpl;
import com.talrabex.webadmin.service.CredentialRoleServiceImpl;
import com.talrabex.webadmin.service.CredentialServiceImpl;
import com.talrabex.webadmin.service.ExtendedCollectionPropertiesServiceImpl;
import com.talrabex.webadmin.service.IpRangeServiceImpl;
import com.talrabex.webadmin.service.MediaCollectionServiceImpl;
import com.talrabex.webadmin.service.MediaGroupServiceImpl;
import com.talrabex.webadmin.service.PresentationServiceImpl;
import com.talrabex.webadmin.service.RolePermissionServiceImpl;
import com.talrabex.webadmin.service.SharedExtendedCollectionPropertiesServiceImpl;
import com.talrabex.webadmin.service.UserServiceImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.hibernate5.encryptor.HibernatePBEStringEncryptor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.view.BeanNameViewResolver;
import org.springframework.web.servlet.view.ContentNegotiatingViewResolver;
import org.springframework.web.servlet.view.JstlView;
import org.springframework.web.servlet.view.UrlBasedViewResolver;

/**
 * Primary application configuration. Defines Spring beans of the app and imports Spring XML configurations.
 */
@Configuration
@ComponentScan(
        basePackages = "com.talrabex.webadmin",
        excludeFilters = {
                @ComponentScan.Filter(type = FilterType.REGEX, pattern = "com\\.luna\\.webadmin\\.control\\..*"),
                @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = WebAdminMvcConfig.class)})
@PropertySource("classpath:administrator.properties")
@ImportResource(value = {"/WEB-INF/views.xml"})
public class WebAdminAppConfig {

    // Declared static so Spring can register this post-processor before the configuration class
    // itself is created, letting ${...} values in @Value parameters resolve against
    // administrator.properties.
    @Bean
    public static PropertySourcesPlaceholderConfigurer propertyConfigurer() {
        return new PropertySourcesPlaceholderConfigurer();
    }

    // Spring calls initialize on the service after construction and injection, before any other
    // bean can use it.
    @Bean(initMethod = "initialize")
    public UserServiceImpl userService() {
        return new UserServiceImpl();
    }


    @Bean
    public CredentialServiceImpl credentialService() {
        return new CredentialServiceImpl();
    }

    @Bean
    public CredentialRoleServiceImpl credentialRoleService() {
        return new CredentialRoleServiceImpl();
    }

    @Bean
    public CredentialCollectionMapServiceImpl credentialCollectionMapService() {
        return new CredentialCollectionMapServiceImpl();
    }

    @Bean
    public MediaCollectionServiceImpl mediaCollectionService() {
        return new MediaCollectionServiceImpl();
    }

    @Bean
    public RolePermissionServiceImpl rolePermissionService() {
        return new RolePermissionServiceImpl();
    }

    @Bean
    public ApplicationConfigurationServiceImpl applicationConfigurationService() {
        return new ApplicationConfigurationServiceImpl();
    }

    @Bean
    public MediaGroupServiceImpl mediaGroupService() {
        return new MediaGroupServiceImpl();
    }

    @Bean
    public PresentationServiceImpl presentationService() {
        return new PresentationServiceImpl();
    }

    @Bean
    public IpRangeServiceImpl ipRangeService() {
        return new IpRangeServiceImpl();
    }

    @Bean
    public ExtendedCollectionPropertiesServiceImpl extendedCollectionPropertiesService() {
        return new ExtendedCollectionPropertiesServiceImpl();
    }

    @Bean
    public SharedExtendedCollectionPropertiesServiceImpl sharedExtendedCollectionPropertiesService() {
        return new SharedExtendedCollectionPropertiesServiceImpl();
    }

    @Bean
    public CategoryServiceImpl categoryService() {
        return new CategoryServiceImpl();
    }

    @Bean
    public CategoryCollectionMapServiceImpl categoryCollectionMapService() {
        return new CategoryCollectionMapServiceImpl();
    }

    @Bean
    public ViewResolver contentNegotiatingViewResolver() {
        // The negotiating resolver asks each delegate in list order, so a view name that matches a
        // bean, such as one from views.xml, wins over a JSP.
        ContentNegotiatingViewResolver cnvr = new ContentNegotiatingViewResolver();
        List<ViewResolver> resolvers = new ArrayList<ViewResolver>();
        resolvers.add(new BeanNameViewResolver());
        UrlBasedViewResolver jspResolver = new UrlBasedViewResolver();
        jspResolver.setViewClass(JstlView.class);
        jspResolver.setPrefix("/WEB-INF/views/");
        // A view name such as users/list, with no matching bean, resolves to
        // /WEB-INF/views/users/list.jsp rendered as a JSTL view.
        jspResolver.setSuffix(".jsp");
        resolvers.add(jspResolver);
        cnvr.setViewResolvers(resolvers);
        return cnvr;
    }

    @Bean
    public MessageSource messageSource() {
        ReloadableResourceBundleMessageSource ms = new ReloadableResourceBundleMessageSource();
        ms.setBasenames("classpath:messages");
        // Message files are checked for changes at most once a second, so edits to
        // messages.properties show up without a restart.
        ms.setCacheSeconds(1);
        return ms;
    }

    // The DispatcherServlet finds the multipart resolver by this exact bean name. This resolver
    // depends on the multipart settings of the servlet registration.
    @Bean(name = "multipartResolver")
    public StandardServletMultipartResolver multipartResolver() {
        return new StandardServletMultipartResolver();

    }

    @Bean
    public ObjectMapper objectMapper() {
        // The YAMLFactory makes this mapper parse YAML, and any component that autowires an
        // ObjectMapper gets this instance.
        return new ObjectMapper(new YAMLFactory());
    }

    @Bean("defaultProfiles")
    public Map<String, RoleProperties> defaultProfiles(ObjectMapper mapper) throws IOException {
        ClassPathResource resource = new ClassPathResource("profiles.yml");
        // The whole file is read into plain nested maps first, so the structure can be walked by
        // key before any typing is done.
        Map<String, Object> root = mapper.readValue(resource.getInputStream(),
                new TypeReference<Map<String, Object>>() {
                });
        // A file without a top-level profiles key gives null here, and the next line then throws a
        // NullPointerException; a non-mapping value throws ClassCastException.
        Map<String, Object> profiles = (Map<String, Object>) root.get("profiles");
        Map<String, Object> defaultBlock = (Map<String, Object>) profiles.get("default");
        // For a block shaped like default: Editor: {...}, the result maps Editor to a
        // RoleProperties bound from that entry. convertValue returns null when the default block
        // is absent.
        return mapper.convertValue(defaultBlock, new TypeReference<Map<String, RoleProperties>>() {
        });
    }

    @Bean("restrictedProfiles")
    public Map<String, RoleProperties> restrictedProfiles(ObjectMapper mapper) throws IOException {
        ClassPathResource resource = new ClassPathResource("profiles.yml");
        Map<String, Object> root = mapper.readValue(resource.getInputStream(),
                new TypeReference<Map<String, Object>>() {
                });
        Map<String, Object> profiles = (Map<String, Object>) root.get("profiles");
        // This method differs from defaultProfiles only in reading the restricted block, so a
        // change to the file layout has to be made in both.
        Map<String, Object> restrictedBlock = (Map<String, Object>) profiles.get("restricted");
        return mapper.convertValue(restrictedBlock, new TypeReference<Map<String, RoleProperties>>() {
        });
    }

    @Bean("hibernateStringEncryptor")
    public StandardPBEStringEncryptor hibernateStringEncryptor(@Value("${encryption.password}") String password) {
        // The cipher is fixed to PBEWithMD5AndDES and the password comes from encryption.password,
        // which has no default. Values stored before either one changes can no longer be
        // decrypted.
        StandardPBEStringEncryptor standardEncryptor = new StandardPBEStringEncryptor();
        standardEncryptor.setAlgorithm("PBEWithMD5AndDES");
        standardEncryptor.setPassword(password);
        // registers the encryptor under this name for Hibernate
        HibernatePBEStringEncryptor hibernateEncryptor = new HibernatePBEStringEncryptor();
        hibernateEncryptor.setRegisteredName("configurationHibernateEncryptor");
        hibernateEncryptor.setEncryptor(standardEncryptor);
        // The bean registered as hibernateStringEncryptor is the standard encryptor itself, not
        // the Hibernate wrapper built above.
        return standardEncryptor;
    }

}
