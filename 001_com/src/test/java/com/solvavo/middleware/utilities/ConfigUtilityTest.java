/*
 * Tests how ConfigUtility layers its properties and reads server console properties. Under the
 * directory named by the middleware.home system property, it reads
 * middleware/middleware-bootconfig/middleware.properties and admin/serverconsole.properties. A
 * system property beats the file, the file beats the map passed to initializeConfig, and keys
 * found only in the map still appear. The system properties and the built configuration outlive a
 * test, so each test clears them afterwards.
 */
package com.solvavo.middleware.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvavo.middleware.common.PropertiesHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigUtilityTest {

    @AfterEach
    void clearSystemProperties() {
        System.clearProperty("middleware.home");
        System.clearProperty("layer.a");
        System.clearProperty("SERVER_console.b");
        // Passing null drops the built configuration, so the next test builds from its own files
        // and map.
        ConfigUtility.setMiddlewareConfiguration(null);
    }

    @Test
    void layersSystemPropertiesFileAndMapAndReadsServerConsoleProperties(@TempDir Path home) throws Exception {
        Path config = Files.createDirectories(home.resolve("middleware/middleware-bootconfig"));
        Files.writeString(config.resolve("middleware.properties"),
                "layer.a=file\nlayer.b=file\nlist.value=x,y\nworkers=500\n");
        Path admin = Files.createDirectories(home.resolve("admin"));
        Files.writeString(admin.resolve("serverconsole.properties"), "console.a=fromFile\nconsole.b=fromFile\n");
        System.setProperty("middleware.home", home.toString());
        System.setProperty("layer.a", "system");
        System.setProperty("SERVER_console.b", "fromJvm");
        // Added before initializeConfig and still readable after it, so entries added to the map
        // configuration survive initialization.
        ConfigUtility.addPropertyInMapConfiguration("added.list", "x,y");

        // layer.a is set by the system property, the file and the map, and "system" wins; layer.b
        // is only in the file and the map, and "file" wins; layer.c is only in the map.
        ConfigUtility.initializeConfig(null, Map.of("layer.a", "map", "layer.b", "map", "layer.c", "map"));

        assertEquals("system", ConfigUtility.getProperty("layer.a"));
        assertEquals("file", ConfigUtility.getProperty("layer.b"));
        assertEquals("map", ConfigUtility.getProperty("layer.c"));
        // A comma-separated value is read back as one unsplit string.
        assertEquals("x,y", ConfigUtility.getProperty("list.value"));
        assertEquals("x,y", ConfigUtility.getProperty("added.list"));
        // The file gives 500, and the result is 100, the last argument, so values above that bound
        // are clamped to it.
        assertEquals(100, ConfigUtility.getIntProperty("workers", 4, 1, 100));
        // An absent key yields 10, the last argument, not 5.
        assertEquals(10L, ConfigUtility.getLongProperty("absent", 5L, 10L));
        assertEquals("fromFile", ConfigUtility.getServerConsoleProperty("console.a"));
        // A JVM property named SERVER_ plus the key beats the serverconsole.properties value.
        assertEquals("fromJvm", ConfigUtility.getServerConsoleProperty("console.b"));
        assertEquals("fallback", ConfigUtility.getServerConsoleProperty("console.absent", "fallback"));
        // A missing resource gives an empty Properties rather than an exception.
        assertTrue(PropertiesHelper.loadQuietlyFromResource(ConfigUtilityTest.class, "absent.properties").isEmpty());
    }

    @Test
    void buildsAgainAfterAMalformedFileAndTakesANullMap(@TempDir Path home) throws Exception {
        Path config = Files.createDirectories(home.resolve("middleware/middleware-bootconfig"));
        Files.writeString(config.resolve("middleware.properties"), "layer.b=\\uZZZZ\n");
        System.setProperty("middleware.home", home.toString());
        assertNull(ConfigUtility.initializeConfig(null, Map.of()));

        Files.writeString(config.resolve("middleware.properties"), "layer.b=file\n");
        // After the file is fixed, a second build succeeds, and a null map is accepted.
        ConfigUtility.initializeConfig(null, null);
        assertEquals("file", ConfigUtility.getProperty("layer.b"));
        // An absent boolean key falls back to the given default.
        assertTrue(ConfigUtility.getBoolean("absent", true));
    }
}
