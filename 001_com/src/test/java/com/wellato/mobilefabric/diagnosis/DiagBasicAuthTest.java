/*
 * Tests the diagnosis basic-auth gate end to end, with the credential store backed by an in-memory
 * map. enableDiagnosisFromDbProperties writes a user, a password and a correlation id through
 * IDiagDBPropertyValueAccess. The DEFAULT engine's validateBasicAuth then accepts or rejects
 * Authorization headers against those stored values. disableDiagnosis with the same correlation id
 * empties the store, after which the gate reports that it is not configured.
 */
package com.wellato.mobilefabric.diagnosis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DiagBasicAuthTest {

    /** The application's property table, as the engine's client hands it in. */
    private final Map<String, String> table = new HashMap<>();

    /**
     * Reads return only names present in the table, so an absent property is left out of the
     * result rather than mapped to null. The params argument is ignored throughout.
     */
    private final IDiagDBPropertyValueAccess access = new IDiagDBPropertyValueAccess() {
        @Override
        public Map<String, String> readPropertyValues(Map<String, Object> params, List<String> names) {
            Map<String, String> values = new HashMap<>();
            names.stream().filter(table::containsKey).forEach(name -> values.put(name, table.get(name)));
            return values;
        }

        @Override
        public void writePropertyValues(Map<String, Object> params, Map<String, String> values) {
            table.putAll(values);
        }

        @Override
        public void clearPropertyValues(Map<String, Object> params, List<String> names) {
            names.forEach(table::remove);
        }
    };

    @Test
    void gateAcceptsTheStoredCredentialsUntilDiagnosisIsDisabled() throws Exception {
        IDiagEngine engine = DiagEngineFactory.getEngine(DiagExecutionStrategy.DEFAULT, null);
        // A null first argument enables diagnosis without a prior correlation id; the returned
        // JSON carries the new one, which must match what was written to the table.
        String enabled = DiagUtility.enableDiagnosisFromDbProperties(null, "diag-user", "s3cret", access, Map.of());
        String corrId = new JSONObject(enabled).getString("DIAG_BASIC_AUTH_CORRID");
        assertEquals(corrId, table.get("DIAG_BASIC_AUTH_CORRID"));

        engine.validateBasicAuth(basic("diag-user:s3cret"));
        assertEquals("Invalid Basic Auth",
                assertThrows(Exception.class, () -> engine.validateBasicAuth(basic("diag-user:wrong"))).getMessage());
        assertEquals("Basic Auth Header Missing",
                assertThrows(Exception.class, () -> engine.validateBasicAuth(null)).getMessage());
        // While diagnosis is enabled, a correlation id different from the stored one is refused.
        assertEquals("Diag Basic Auth correlation mismatch", assertThrows(Exception.class,
                () -> DiagUtility.enableDiagnosisFromDbProperties("stale", "x", "y", access, Map.of())).getMessage());

        DiagUtility.disableDiagnosis(corrId, access, Map.of());
        // Disabling must clear every property that enabling wrote.
        assertTrue(table.isEmpty());
        assertEquals("Basic Auth Not Configured",
                assertThrows(Exception.class, () -> engine.validateBasicAuth(basic("diag-user:s3cret"))).getMessage());
    }

    /**
     * Builds the header value the gate expects: 'Basic ' followed by Base64 of user:password,
     * encoded with the platform default charset.
     */
    private static String basic(String userAndPassword) {
        return "Basic " + Base64.getEncoder().encodeToString(userAndPassword.getBytes());
    }
}
