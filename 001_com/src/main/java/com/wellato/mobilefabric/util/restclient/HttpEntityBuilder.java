/*
 * Builds outgoing HttpClient request bodies: either a JSON string entity or a UTF-8 URL-encoded
 * form built from alternating name and value arguments.
 */
package com.wellato.mobilefabric.util.restclient;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public final class HttpEntityBuilder {

    public static HttpEntity stringEntity(String payload) {
        // A null payload yields null rather than an empty entity.
        if (payload == null) {
            return null;
        }
        return new StringEntity(payload, ContentType.APPLICATION_JSON);
    }

    public static HttpEntity urlEncodedFormEntity(String... formParametersNamesAndValues) {
        List<NameValuePair> parameters = new ArrayList<>();
        // Arguments alternate name and value, so an even count is expected; for example ("a", "1",
        // "b", "2") encodes as a=1&b=2.
        for (int i = 0; i < formParametersNamesAndValues.length; i += 2) {
            parameters.add(new BasicNameValuePair(formParametersNamesAndValues[i],
                    formParametersNamesAndValues[i + 1]));
        }
        try {
            return new UrlEncodedFormEntity(parameters, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new MobileFabricRuntimeException("Error occured while creating entity", ex);
        }
    }

    private HttpEntityBuilder() {
    }
}
