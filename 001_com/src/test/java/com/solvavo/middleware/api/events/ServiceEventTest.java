/*
 * Tests how integration, object and workflow service events turn an EventData into a call, and
 * that EventData survives a JSON round trip. Before each test, an in-process services manager with
 * an identity handler is installed through ServicesManagerHelper. It records each operation that
 * an event invokes. notify drives an event the way the server does, setting statuses around
 * onEvent. The workflow test registers an in-process workflow manager in ServiceRegistry and
 * records each run it is asked to start.
 */
package com.solvavo.middleware.api.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.solvavo.middleware.api.InProcessServicesManager;
import com.solvavo.middleware.api.ServicesManagerHelper;
import com.solvavo.middleware.api.UserProfile;
import com.solvavo.middleware.api.processor.InProcessIdentityHandler;
import com.solvavo.middleware.api.workflow.InProcessWorkflowManager;
import com.solvavo.middleware.api.workflow.WorkflowManager;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.service.registry.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServiceEventTest {

    private final InProcessServicesManager servicesManager = new InProcessServicesManager();
    /**
     * Filled by the handler registered for the "Accounts" service; the order of entries is the
     * order in which the events were delivered.
     */
    private final List<InProcessServicesManager.Invocation> invocations = new ArrayList<>();

    @BeforeEach
    void handInServicesManager() {
        // The app id "app-1" and app name "Banking" given here are what the round-trip test
        // expects back from the copy, although that test never sets them on the event.
        servicesManager.setIdentityHandler(new InProcessIdentityHandler(Map.of(), "app-1", "Banking", new UserProfile()));
        // Installed before every test, so each event delivered below invokes operations on this
        // manager.
        ServicesManagerHelper.setServicesManager(servicesManager);
    }

    /** What the server's event manager does with a queued event for one subscriber. */
    private static void notify(EventSubscriber subscriber, EventData eventData) {
        // The statuses go WAITING, then PROCESSING, and PROCESSED only after onEvent returns; the
        // later waitForProcessing check depends on that final status.
        eventData.setStatus(EventStatus.WAITING);
        eventData.setStatus(EventStatus.PROCESSING);
        subscriber.onEvent(eventData);
        eventData.setStatus(EventStatus.PROCESSED);
    }

    @Test
    void integrationAndObjectServiceEventsInvokeTheirOperations() {
        // The handler records every invocation and answers with an opstatus 0 JSON result, so both
        // events below succeed.
        servicesManager.registerService("Accounts", "notify", invocation -> {
            invocations.add(invocation);
            return "{\"opstatus\":0}";
        });
        EventData mapEvent = new EventData("account/opened", Map.of("accountId", "A-7"));
        // Metadata added under the "headers" key reaches the invocation as its headers map, as the
        // X-Channel assertion shows.
        mapEvent.addAdditionalMetadata("headers", Map.of("X-Channel", "mobile"));
        // The same topic with a JSON string payload; the assertion on "A-8" shows the string is
        // parsed into the inputs map.
        EventData jsonEvent = new EventData("account/opened", "{\"accountId\":\"A-8\"}");

        notify(new IntegrationServiceEvent("Accounts", "notify", "1.0"), mapEvent);
        notify(new ObjectServiceEvent("Accounts", "Account", "notify", "1.0"), jsonEvent);

        assertEquals(2, invocations.size());
        assertEquals(Map.of("accountId", "A-7"), invocations.get(0).inputs());
        assertEquals(Map.of("X-Channel", "mobile"), invocations.get(0).headers());
        // The integration event leaves the object id null, while the object service event passes
        // its object name "Account" as the object id.
        assertNull(invocations.get(0).operationData().getObjectId());
        assertEquals(Map.of("accountId", "A-8"), invocations.get(1).inputs());
        assertEquals("Account", invocations.get(1).operationData().getObjectId());
        // With a zero wait this returns true only because notify has already set PROCESSED.
        assertTrue(mapEvent.waitForProcessing(0));

        // Null event data gives null inputs, not an empty map.
        notify(new IntegrationServiceEvent("Accounts", "notify", "1.0"), new EventData("account/opened", null));
        assertNull(invocations.get(2).inputs());
    }

    @Test
    void workflowServiceEventRunsTheNamedWorkflow() {
        // The manager is registered by class and then looked up by the WorkflowManager interface,
        // so the cast gives back the instance just registered.
        ServiceRegistry.registerService(InProcessWorkflowManager.class);
        List<InProcessWorkflowManager.Run> runs = new ArrayList<>();
        ((InProcessWorkflowManager) ServiceRegistry.getService(WorkflowManager.class)).registerWorkflow("onboard", runs::add);
        EventData eventData = new EventData("customer/created", "{\"customerId\":\"C-1\"}");
        // The token and session data added here reach the run as its authToken and sessionMap, as
        // the assertions below show.
        eventData.addAuthenticationToken("token-1");
        eventData.addSessionData(Map.of("branch", "north"));

        notify(new WorkflowServiceEvent("onboard"), eventData);

        assertEquals(1, runs.size());
        assertEquals("C-1", runs.get(0).inputData().get("customerId").getAsString());
        assertEquals("customer/created", runs.get(0).topicName());
        assertEquals("token-1", runs.get(0).authToken());
        assertEquals(Map.of("branch", "north"), runs.get(0).sessionMap());

        // A payload that is not JSON makes onEvent throw with the workflow payload error code, and
        // the unchanged run count shows no workflow was started.
        MobileFabricRuntimeException error = assertThrows(MobileFabricRuntimeException.class,
                () -> new WorkflowServiceEvent("onboard").onEvent(new EventData("customer/created", "not json")));
        assertEquals(Opstatus.EVENT_BASED_WORKFLOW_PAYLOAD_ERROR.getCodeAsString(), error.getErrorCode());
        assertEquals(1, runs.size());
    }

    @Test
    void eventDataRoundTripsThroughJson() {
        EventData eventData = new EventData("account/opened", "{\"accountId\":\"A-9\"}");
        eventData.setType("Persistent");
        eventData.setProducer("Accounts");
        eventData.addAuthenticationToken("token-2");

        // fromJson reads a wrapper object with an "events" array, so the single toJson output is
        // wrapped that way, and the one event comes back at index 0.
        EventData copy = EventData.fromJson("{\"events\":[" + eventData.toJson() + "]}").get(0);

        assertEquals(eventData, copy);
        // The timestamp is checked separately from equals, so a copy that got a new timestamp
        // would still fail the test.
        assertEquals(eventData.getTimestamp(), copy.getTimestamp());
        assertEquals("account/opened", copy.getTopic());
        assertEquals("{\"accountId\":\"A-9\"}", copy.getData());
        assertEquals("app-1", copy.getAppId());
        assertEquals("Banking", copy.getAppName());
        assertNotNull(copy.getUserProfile());
        assertEquals("Persistent", copy.getType());
        assertEquals("Accounts", copy.getProducer());
        assertEquals("token-2", copy.getAuthenticationToken());
        // Status can still be set on the copy after parsing.
        copy.setStatus(EventStatus.WAITING);
        assertEquals(EventStatus.WAITING, copy.getStatus());
    }
}
