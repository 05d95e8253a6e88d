/*
 * Registers URL templates with a ResourceTracerImpl and checks how request paths are matched. A
 * literal segment wins over a {param} segment in the same place, placeholders are read out by
 * name, and a path with no leading slash is accepted. An unknown path, an unregistered method, or
 * a second template that differs only in its placeholder name raises MobileFabricRuntimeException.
 */
package com.wellato.mobilefabric.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ResourceTracerImplTest {

    @Test
    void matchesRequestUrlsToConfiguredUrls() {
        ResourceTracer tracer = new ResourceTracerImpl();
        tracer.addConfigureUrl("/accounts/{accountId}/transactions/{txId}", "GET", "transaction");
        tracer.addConfigureUrl("/accounts/{accountId}", "GET", "account");
        tracer.addConfigureUrl("/accounts/summary", "GET", "summary");
        tracer.addConfigureUrl("health", "GET", "health");

        assertEquals("/accounts/{accountId}/transactions/{txId}",
                tracer.identifyConfiguredResourceUrl("/accounts/42/transactions/7", "GET"));
        // Both placeholder values come back as strings keyed by their template names: 42 for
        // accountId and 7 for txId.
        assertEquals(Map.of("accountId", "42", "txId", "7"),
                tracer.resolveToPathParams("/accounts/42/transactions/7", "GET"));
        assertEquals("account", tracer.getConfiguredResourceName("/accounts/42", "GET"));
        assertEquals("summary", tracer.getConfiguredResourceName("/accounts/summary", "GET"));
        assertEquals("health", tracer.getConfiguredResourceName("health", "GET"));

        assertThrows(MobileFabricRuntimeException.class,
                () -> tracer.getConfiguredResourceName("/payments/42", "GET"));
        // Only GET is registered for /accounts/{accountId}, so POST on the same path finds no
        // template.
        assertThrows(MobileFabricRuntimeException.class, () -> tracer.resolveToPathParams("/accounts/42", "POST"));
        // /accounts/{id} is treated as the same GET template as /accounts/{accountId}, so
        // registering it again under another name is refused.
        assertThrows(MobileFabricRuntimeException.class,
                () -> tracer.addConfigureUrl("/accounts/{id}", "GET", "duplicate"));
    }
}
