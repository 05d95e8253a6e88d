package com.wellato.api.gateway.util;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.util.CommonUtils;
import com.wellato.mobilefabric.fendenor.Logger;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.utils.URIBuilder;

/**
 * Static URI helpers; URIBuilder and java.net types do the parsing.
 */
public final class URIUtils {
	private static final Logger LOGGER = Logger.getLogger(URIUtils.class);

	/**
	 * Builds a new path from the given {@link URI} by appending the specified sub
	 * path.
	 * 
	 * @param uri     - The {@link URI} to make the base for the new URI.
	 * @param subPath - the sub path to append to the provided URI's path.
	 * @return A new {@link URIBuilder} for the combined path.
	 */
	public static URIBuilder concat(URI uri, String subPath) {
		URIBuilder builder = new URIBuilder(uri);
		// The path concat collapses one level of doubled slashes, so for example "/auth/" plus
		// "/profile" gives "/auth/profile".
		return builder.setPath(StringUtils.defaultString(builder.getPath(), "")
				.concat(subPath)
				.replace("//", "/"));
	}

	public static URI buildQuietly(URIBuilder builder) {
		try {
			return builder.build();
		} catch (URISyntaxException e) {
			LOGGER.E().errorLog(Logger.T, "URI build failed for {}", builder.toString(), e);
		}
		return null;
	}

	/**
	 * The trailing slash is stripped first so issuer comparisons do not hinge on it. Parsing as
	 * URL as well as URI also rejects strings that are valid URIs but lack a known protocol.
	 */
	public static URI validateAndGetUrl(String url) throws GatewayException {
		try {
			url = CommonUtils.removeFSlashFromEnd(url);
			new URL(url);
			return new URI(url);
		} catch (URISyntaxException e) {
			formatAndThrowGatewayException(ResultCode.FAILURE_GATEWAY_INVALID_AUTH_URL, url, e);
		} catch (MalformedURLException e) {
			formatAndThrowGatewayException(ResultCode.FAILURE_GATEWAY_INVALID_AUTH_URL, url, e);
		}
		return null;
	}

	private static void formatAndThrowGatewayException(ResultCode resultCode, String parameter,
			Exception innerException) throws GatewayException {
		String errorMsg = String.format(resultCode.getMessage(), parameter);
		ExceptionUtils.throwGatewayException(errorMsg, resultCode, innerException, null);
	}

	private URIUtils() {
	}
}
