/*
 * Drives the collection screens of the web admin through MockMvc with the session cookie from
 * signIn(), then checks views, model attributes, redirects, JSON bodies and the rows read back
 * through the services. Before each test, upserted rows give one plain collection, one shared
 * collection and one media group, so every test starts from the same ids. The maintenance test
 * stands up a local HTTP server to record the request the application sends out. It checks that
 * this request goes out only when both a port and a guid are given.
 */
package com.talrabex.webadmin;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItemInArray;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.talrabex.webadmin.domain.ExtendedCollectionProperties;
import com.talrabex.webadmin.domain.FormFieldProperties;
import com.talrabex.webadmin.domain.SharedMediaCollection;
import com.talrabex.webadmin.service.ExtendedCollectionPropertiesService;
import com.talrabex.webadmin.service.MediaCollectionService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.sun.net.httpserver.HttpServer;

public class CollectionsTest extends WebAdminTest {

    @Autowired
    private MediaCollectionService mediaCollectionService;
    @Autowired
    private ExtendedCollectionPropertiesService extendedCollectionPropertiesService;

    private Cookie session;

    @Before
    public void signInWithCollectionsAndGroups() throws Exception {
        // MERGE with KEY (ID) updates a row whose ID already exists and inserts it otherwise, so
        // rerunning this before every test never fails on duplicate ids and puts back the sort
        // orders that tests change.
        sql("MERGE INTO MEDIA_COLLECTIONS (DTYPE, ID, COLLECTIONNAME, COLLECTIONTYPE, SORTORDER) KEY (ID) "
                + "VALUES ('MediaCollection', 'COLL~1~1', 'Photographs', 'lunaLibrary', 1), "
                + "('SharedMediaCollection', 'COLL~2~2', 'Borrowed prints', 'shared', 2)",
                "MERGE INTO MEDIA_GROUPS (ID, DISPLAYNAME) KEY (ID) VALUES (11, 'Portraits')");
        session = signIn();
    }

    @Test
    public void mediaCollectionsOpensTheViewWithoutAList() throws Exception {
        // The plural path renders the same view as /webadmin/collections but leaves the list out
        // of the model; only the other path fills it.
        mvc.perform(get("/webadmin/mediacollections").cookie(session))
                .andExpect(view().name("mediaCollections"))
                .andExpect(model().attributeDoesNotExist("mediaCollectionList"));
    }

    @Test
    public void collectionsListsSharedCollectionsWithTheirSortOrder() throws Exception {
        // The row seeded with DTYPE 'SharedMediaCollection' must come back as that subclass with
        // its sort order of 2, and the form fields must offer a sortOrder input.
        mvc.perform(get("/webadmin/collections").cookie(session))
                .andExpect(view().name("mediaCollections"))
                .andExpect(model().attribute("mediaCollectionList", hasItem(allOf(instanceOf(SharedMediaCollection.class),
                        hasProperty("collectionName", is("Borrowed prints")), hasProperty("sortOrder", is(2))))))
                .andExpect(model().attribute("formFields", hasItemInArray(hasProperty("name", is("sortOrder")))));
    }

    @Test
    public void aSortOrderIsStoredOnlyForAKnownCollectionAndWhenGiven() throws Exception {
        mvc.perform(post("/webadmin/mediacollection").cookie(session).param("id", "COLL~1~1").param("sortOrder", "7"))
                .andExpect(redirectedUrl("/webadmin/collections"));
        assertEquals(Integer.valueOf(7), mediaCollectionService.getMediaCollection("COLL~1~1").getSortOrder());
        // Posting without sortOrder must leave the stored 7, and posting for an id with no
        // collection still redirects normally; the final assertion checks that neither of these
        // two posts changed COLL~1~1.
        mvc.perform(post("/webadmin/mediacollection").cookie(session).param("id", "COLL~1~1"))
                .andExpect(redirectedUrl("/webadmin/collections"));
        mvc.perform(post("/webadmin/mediacollection").cookie(session).param("id", "NONE~9~9").param("sortOrder", "3"))
                .andExpect(redirectedUrl("/webadmin/collections"));
        assertEquals(Integer.valueOf(7), mediaCollectionService.getMediaCollection("COLL~1~1").getSortOrder());
    }

    @Test
    public void collectionTypeComesAsJson() throws Exception {
        mvc.perform(get("/webadmin/mediacollection/type").cookie(session).param("collectionId", "COLL~2~2"))
                .andExpect(jsonPath("$.collectionType").value("shared"));
        // The id default~0~0, which has no row here, and an unknown id both answer with an empty
        // collectionType rather than an error.
        mvc.perform(get("/webadmin/mediacollection/type").cookie(session).param("collectionId", "default~0~0"))
                .andExpect(jsonPath("$.collectionType").value(""));
        mvc.perform(get("/webadmin/mediacollection/type").cookie(session).param("collectionId", "NONE~9~9"))
                .andExpect(jsonPath("$.collectionType").value(""));
    }

    @Test
    public void extendedPropertiesAreSavedAndListedWithTheirCollectionsNames() throws Exception {
        mvc.perform(post("/webadmin/extendedCollectionProperties").cookie(session).param("collectionId", "COLL~1~1")
                .param("introductionText", "Old").param("defaultGroupId", "11"))
                .andExpect(redirectedUrl("extendedcollectionproperties"));
        // A second post for the same collection replaces the first, so the listing must show the
        // new introduction text and useAsDefault true.
        mvc.perform(post("/webadmin/extendedCollectionProperties").cookie(session).param("collectionId", "COLL~1~1")
                .param("introductionText", "Portraits of the town").param("useAsDefault", "true"));
        // Properties are stored even for an id that has no collection row; it is listed with a
        // null collectionName, as the matcher below expects.
        mvc.perform(post("/webadmin/extendedCollectionProperties").cookie(session).param("collectionId", "GONE~5~5")
                .param("homeGraphicUrl", "http://localhost/home.png"));

        FormFieldProperties[] fields = (FormFieldProperties[]) mvc.perform(get("/webadmin/extendedcollectionproperties").cookie(session))
                .andExpect(view().name("extendedcollectionproperties"))
                .andExpect(model().attribute("ecpsList", hasItem(allOf(hasProperty("collectionId", is("COLL~1~1")),
                        hasProperty("collectionName", is("Photographs")), hasProperty("introductionText", is("Portraits of the town")),
                        hasProperty("useAsDefault", is(true))))))
                .andExpect(model().attribute("ecpsList", hasItem(allOf(hasProperty("collectionId", is("GONE~5~5")),
                        hasProperty("collectionName", nullValue())))))
                .andReturn().getModelAndView().getModel().get("formFields");
        // The fifth form field lists the group choices as id-name strings in order: a 0 entry for
        // no group, then group 11 from the seed.
        assertEquals(Arrays.asList("0-(Not set)", "11-Portraits"), new ArrayList<String>(fields[4].getOptions().values()));
        List<ExtendedCollectionProperties> all = extendedCollectionPropertiesService.listExtendedCollectionProperties();
        // Two rows in total: COLL~1~1 once, despite its two posts, and GONE~5~5.
        assertEquals(2, all.size());
    }

    @Test
    public void maintenanceModeShowsTheStoredServerAndSendsItOnceOnlyWithPortAndGuid() throws Exception {
        // Copy-on-write list, because the server's handler thread adds to it while the test thread
        // reads it.
        List<String> received = new CopyOnWriteArrayList<String>();
        // Binding port 0 on the loopback address lets the system pick a free port, which is read
        // back below.
        HttpServer mediaServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mediaServer.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // Status 200 with a length of -1 sends no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        mediaServer.start();
        try {
            String port = Integer.toString(mediaServer.getAddress().getPort());
            // With the configuration table empty the screen still renders, showing an empty port.
            sql("DELETE FROM APPLICATION_CONFIGURATION");
            mvc.perform(get("/webadmin/maintenancemode").cookie(session))
                    .andExpect(view().name("maintenanceMode"))
                    .andExpect(model().attribute("lunaServerPort", ""));
            sql("INSERT INTO APPLICATION_CONFIGURATION VALUES ('lunaServerAddress', '127.0.0.1'), "
                    + "('lunaServerPort', '" + port + "'), ('maintenanceGuid', 'abc-123')");
            mvc.perform(get("/webadmin/maintenancemode").cookie(session))
                    .andExpect(model().attribute("lunaServerAddress", "127.0.0.1"))
                    .andExpect(model().attribute("lunaServerPort", port))
                    .andExpect(model().attribute("maintenanceGuid", "abc-123"));

            // One post with address, port and guid makes exactly one GET to /luna/servlet carrying
            // the guid as smguid; the count is checked right after perform, so the request must be
            // sent before the controller redirects.
            mvc.perform(post("/webadmin/runmaintenancemode").cookie(session).param("lunaServerAddress", "127.0.0.1")
                    .param("lunaServerPort", port).param("maintenanceGuid", "abc-123"))
                    .andExpect(redirectedUrl("/webadmin/maintenancemode"));
            assertEquals(1, received.size());
            assertEquals("GET /luna/servlet?smguid=abc-123", received.get(0));

            // A post missing the guid, then one missing the port, must send nothing, leaving the
            // count at 1.
            mvc.perform(post("/webadmin/runmaintenancemode").cookie(session).param("lunaServerAddress", "127.0.0.1")
                    .param("lunaServerPort", port));
            mvc.perform(post("/webadmin/runmaintenancemode").cookie(session).param("lunaServerAddress", "127.0.0.1")
                    .param("maintenanceGuid", "abc-123"));
            assertEquals(1, received.size());
        } finally {
            // stop(0) shuts the server down without waiting, even when an assertion failed.
            mediaServer.stop(0);
        }
    }
}
