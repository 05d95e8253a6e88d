/*
 * Supplies reusable conversion functions for middleware payloads: an HTTP entity, stream, string
 * or JSON element becomes an input stream, a JSON tree or text, and a servlet request becomes
 * InputData. Each conversion is returned as a lambda that takes the value and a character encoding
 * name, so callers can store it and pass it on. Failures surface as MobileFabricRuntimeException
 * with status 400 and an Opstatus code and message.
 */
package com.solvavo.middleware.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.processor.impl.InputData;
import com.solvavo.middleware.api.processor.impl.PayloadUnit;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.utilities.MiddlewarePayloadParsingUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpStatus;
import org.apache.http.entity.BufferedHttpEntity;

public final class TypeParser {

	private static final Logger LOGGER = Logger.getLogger(TypeParser.class);

	@SuppressWarnings("unchecked")
	public static <T> BiFunction<T, String, InputStream> getStreamParser() {
		// Dispatches on the runtime type. A caller's InputStream is returned as it is, so reading
		// the result consumes the caller's stream. Null or any other type gives
		// INVALID_INPUT_PAYLOAD.
		return (input, encoding) -> {
			try {
				if (input instanceof BufferedHttpEntity) {
					LOGGER.D().debugLog(Logger.T, "Converting BufferedHttpEntity to InputStream.");
					// A BufferedHttpEntity is repeatable, so its content can be fetched here
					// without using up the entity.
					return ((BufferedHttpEntity) input).getContent();
				} else if (input instanceof InputStream) {
					LOGGER.D().debugLog(Logger.T, "Converting InputStream to InputStream.");
					return (InputStream) input;
				} else if ((input instanceof String) || (input instanceof JsonElement)) {
					LOGGER.D().debugLog(Logger.T, "Converting String/JsonElement to InputStream.");
					// JsonElement.toString yields its JSON text. An unknown encoding name raises
					// an IOException, which the catch below turns into INPUT_PARSING_ERROR.
					return new ByteArrayInputStream(input.toString().getBytes(encoding));
				} else {
					throw new MobileFabricRuntimeException(Opstatus.INVALID_INPUT_PAYLOAD.getMessage(),
							Opstatus.INVALID_INPUT_PAYLOAD.getCodeAsString(), HttpStatus.SC_BAD_REQUEST);
				}
			} catch (IOException e) {
				throw new MobileFabricRuntimeException(Opstatus.INPUT_PARSING_ERROR.getMessage(),
						Opstatus.INPUT_PARSING_ERROR.getCodeAsString(), HttpStatus.SC_BAD_REQUEST, e);
			}
		};
	}

	@SuppressWarnings("unchecked")
	public static <T> BiFunction<T, String, JsonElement> anyToJsonParser() {
		// Streams are decoded with the given encoding, and any other value is parsed from its
		// toString. Malformed JSON, a bad encoding name and null input all reach the catch and are
		// reported as INVALID_INPUT_PAYLOAD.
		return (any, encoding) -> {
			try {
				if (any instanceof InputStream) {
					return JsonParser.parseReader(new InputStreamReader((InputStream) any, encoding));
				} else {
					return JsonParser.parseString(any.toString());
				}
			} catch (Exception e) {
				throw new MobileFabricRuntimeException(Opstatus.INVALID_INPUT_PAYLOAD.getMessage(),
						Opstatus.INVALID_INPUT_PAYLOAD.getCodeAsString(), HttpStatus.SC_BAD_REQUEST);
			}
		};
	}

	@SuppressWarnings("unchecked")
	public static <T> BiFunction<T, String, String> anyToStringParser() {
		// Streams are read to the end in the given encoding, JSON elements are serialised by Gson,
		// and other values use toString. Null input fails in toString and is reported as
		// INPUT_PARSING_ERROR.
		return (any, encoding) -> {
			try {
				if (any instanceof InputStream) {
					LOGGER.D().debugLog(Logger.T, "Converting stream to string");
					return IOUtils.toString((InputStream) any, encoding);
				} else if (any instanceof JsonElement) {
					LOGGER.D().debugLog(Logger.T, "Converting JsonElement to string");
					return new Gson().toJson(any);
				} else {
					return any.toString();
				}
			} catch (Exception e) {
				throw new MobileFabricRuntimeException(Opstatus.INPUT_PARSING_ERROR.getMessage(),
						Opstatus.INPUT_PARSING_ERROR.getCodeAsString(), HttpStatus.SC_BAD_REQUEST, e);
			}
		};
	}

	public static BiFunction<FileItem, HttpServletRequest, PayloadUnit> fileItemToPayloadUnitParser() {
		// The default per-file conversion, used by the no-argument httpRequestToInputDataParser.
		return MiddlewarePayloadParsingUtil::createPayloadUnitFromFileItem;
	}

	public static BiConsumer<PayloadUnit, InputData> updateInputDataWithPayloadUnitParser() {
		// Stores the unit under its own key; what a repeated key does is decided by
		// InputData.addPayloadUnit.
		return (payloadUnit, inputData) -> inputData.addPayloadUnit(payloadUnit.getKey(), payloadUnit);
	}

	public static Function<HttpServletRequest, InputData> httpRequestToInputDataParser() {
		return httpRequestToInputDataParser(fileItemToPayloadUnitParser());
	}

	/**
	 * Lets callers replace the per-file conversion, while
	 * MiddlewarePayloadParsingUtil.processMiddlewarePayload still walks the request and receives
	 * the given function.
	 */
	public static Function<HttpServletRequest, InputData> httpRequestToInputDataParser(
			BiFunction<FileItem, HttpServletRequest, PayloadUnit> fileItemToPayloadUnitParser) {
		return httpRequest -> MiddlewarePayloadParsingUtil.processMiddlewarePayload(httpRequest,
				fileItemToPayloadUnitParser);
	}

	private TypeParser() {
	}
}
