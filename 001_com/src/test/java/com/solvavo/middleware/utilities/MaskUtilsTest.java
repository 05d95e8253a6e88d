/*
 * Tests the masking in MaskUtils for headers, parameter values, XML response elements and logged
 * exceptions, and the round trip of EncodeUtils. The configuration sets p.exclude to "pin,<ssn>"
 * and mask.trace to true. The assertions show that "pin" masks the parameter named pin, and that
 * "<ssn>" masks ssn elements with or without a namespace prefix. The trace check captures Log4j
 * output through a writer appender on the root logger.
 */
package com.solvavo.middleware.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.fendenor.Logger;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.Test;

class MaskUtilsTest {

    @Test
    void masksHeadersParametersResponseElementsAndTraces() {
        // This sets the static configuration that the masking calls below read.
        ConfigUtility.initializeConfig(null, Map.of("p.exclude", "pin,<ssn>", "mask.trace", "true"));

        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Kony-Authorization", "token-value");
        headers.put("Accept", "application/json");
        // Headers come out one "name: value" line each, in the LinkedHashMap's insertion order,
        // with the authorization header's value masked.
        assertEquals("X-Kony-Authorization: ****\nAccept: application/json\n",
                MaskUtils.getMaskedStringFromHeaders(headers));
        assertEquals("****", MaskUtils.maskParamValue("pin", "1234"));
        // Password is masked even though it is not listed in p.exclude, while "user" is left as
        // is.
        assertEquals("****", MaskUtils.maskParamValue("Password", "secret"));
        assertEquals("bob", MaskUtils.maskParamValue("user", "bob"));
        assertEquals("<r><ns:ssn>****</ns:ssn><ssn>****</ssn><name>ann</name></r>",
                MaskUtils.maskResponse("<r><ns:ssn>123</ns:ssn><ssn>456</ssn><name>ann</name></r>"));

        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        StringWriter out = new StringWriter();
        WriterAppender appender = WriterAppender.createAppender(
                PatternLayout.newBuilder().withPattern("%m%n").build(), null, out, "capture", false, true);
        appender.start();
        // The appender is added to the root logger so the captured writer receives what maskTrace
        // logs, and it is removed in finally so it doesn't outlive this test.
        context.getConfiguration().getRootLogger().addAppender(appender, null, null);
        try {
            MaskUtils.maskTrace("call failed", new IllegalStateException("secret detail"), Logger.getLogger(MaskUtilsTest.class));
        } finally {
            context.getConfiguration().getRootLogger().removeAppender("capture");
        }
        assertTrue(out.toString().contains("call failed"), out.toString());
        // The message is logged, but the exception's own detail text is not.
        assertFalse(out.toString().contains("secret detail"), out.toString());
    }

    @Test
    void encodesAndDecodes() {
        String encoded = EncodeUtils.encode("a b&c=\u00fc");
        // Form encoding turns the space into "+", escapes "&" and "=", and writes ü as its two
        // UTF-8 bytes C3 BC.
        assertEquals("a+b%26c%3D%C3%BC", encoded);
        assertEquals("a b&c=\u00fc", EncodeUtils.decode(encoded));
    }
}
