/*
 * Round-trips a nested document through JSONBuilder and JSONReaderObject. It builds strings, a
 * boolean, a number, a nested object holding a list, and a top-level list, then serialises them
 * with toJSONString. It parses the text back and checks each value by its path, and expects parse
 * to throw MobileFabricRuntimeException on truncated input.
 */
package com.wellato.mobilefabric.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import org.junit.jupiter.api.Test;

class JSONBuilderReaderTest {

    @Test
    void buildsAndReadsNestedJson() {
        String json = JSONBuilder.create().add("name", "orders").add("enabled", true).add("limit", 25)
                .add("owner", JSONBuilder.createWith("id", "u1", "roles", JSONBuilder.create().addList("r", "admin", "ops")))
                .addList("tags", "a", "b").toJSONString();

        JSONReaderObject read = JSONReaderObject.parse(json);
        assertEquals("orders", read.getString("name"));
        assertTrue(read.getBoolean("enabled"));
        assertEquals(25, read.getInt("limit"));
        assertEquals("u1", read.getObject("owner").getString("id"));
        // addList keeps argument order, so index 1 of r is the second value, ops.
        assertEquals("ops", read.getObject("owner").getObject("roles").getArray("r").get(1));
        assertEquals(2, read.getArray("tags").size());

        assertThrows(MobileFabricRuntimeException.class, () -> JSONReaderObject.parse("{\"name\": "));
    }
}
