/*
 * Turns an HTTP request body into InputData made of named PayloadUnits. For a multipart request
 * each part is mapped by a caller-supplied function such as createPayloadUnitFromFileItem, which
 * writes file parts to the upload directory and parses the jsondata and queryparams fields as
 * JSON. Any other body is read as JSON when it starts with { or [, and is otherwise split into
 * key=value pairs joined by &. Read failures are logged and yield whatever InputData was built so
 * far, often empty.
 */
package com.solvavo.middleware.utilities;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.TypeParser;
import com.solvavo.middleware.api.processor.impl.InputData;
import com.solvavo.middleware.api.processor.impl.PayloadUnit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.function.BiFunction;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public final class MiddlewarePayloadParsingUtil {

	private static final Logger LOGGER = Logger.getLogger(MiddlewarePayloadParsingUtil.class);
	
	/**
	 * Field names whose values are parsed as JSON rather than kept as text.
	 */
	public static final String JSON_DATA = "jsondata";
	public static final String QUERY_PARAMS = "queryparams";

	public static InputData extractJson(HttpServletRequest request) {
		InputData inputData = new InputData();
		JsonElement inputPayload = new JsonObject();
		// The pushback stream lets the first byte be examined and then returned, so the parsers
		// still see the whole body.
		try (PushbackInputStream pushbackInputStream = new PushbackInputStream(request.getInputStream());) {
			int read = pushbackInputStream.read();
			// An empty body gives an empty InputData.
			if (read != -1) {
				pushbackInputStream.unread(read);
				String encoding = EncodeUtils.getEncodingOrDefault(request.getCharacterEncoding());
				LOGGER.D().debugLog(Logger.T, "Reading the stream with {} encoding", encoding);
				// Only the very first byte decides, so a body that begins with a space or newline
				// before { goes down the key=value path.
				if (read == '{' || read == '[') {
					inputPayload = TypeParser.<InputStream, String, JsonElement>anyToJsonParser().apply(pushbackInputStream, encoding);					
					PayloadUnit payloadUnit = new PayloadUnit(JSON_DATA, inputPayload, JsonElement.class);
					inputData.addPayloadUnit(JSON_DATA, payloadUnit);
				}
				else {
					String payload = TypeParser.<InputStream, String, String>anyToStringParser().apply(pushbackInputStream, encoding);
					inputData = extractPayloadAndQueryParams(payload);
				}
			}
			
		} catch (IOException ex) {
			LOGGER.E().errorLog(Logger.T, ex.getMessage(), ex);
		}
		return inputData;
	}

	/**
	 * Returns null when reading fails, after logging the error.
	 */
	public static String getStringFromInputStreamQuietly(InputStream is, String encoding) {
		String inputData = null;
		try {
			inputData = IOUtils.toString(is, encoding);
		} catch (IOException e) {
			LOGGER.E().errorLog(Logger.T, "I/O Error while reading the input data", e);
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error while reading the input data", e);
		}
		return inputData;
	}

	/**
	 * Splits on &, then splits each token at its first =, e.g. a=1&b=&=c&d=x=y yields a as 1 and d
	 * as x=y, while b and =c are skipped for a blank side; keys and values are trimmed before
	 * decoding.
	 */
	public static InputData extractPayloadAndQueryParams(String input) {
		LOGGER.D().debugLog(Logger.T, "Inside extractPayloadAndQueryParams()");
		InputData inputData = new InputData();
		StringTokenizer st = new StringTokenizer(input, "&");
		JsonObject totalPayload = null;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token != null && token.trim().length() > 0) {
				String[] keyValue = token.split("=", 2);
				if (keyValue.length == 2) {
					String key = keyValue[0];
					String value = keyValue[1];
					if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value)) {
						key = EncodeUtils.decode(key.trim());
						value = EncodeUtils.decode(value.trim());
						
						
						// JSONDATA
						if (JSON_DATA.equals(key)) {
							// getAsJsonObject throws when the value is valid JSON but not an
							// object, such as [1], and nothing in this method catches it.
							totalPayload = JsonParser.parseString(value).getAsJsonObject();
							PayloadUnit payloadUnit = new PayloadUnit(JSON_DATA, totalPayload, JsonElement.class);
							inputData.addPayloadUnit(JSON_DATA, payloadUnit);
						}
						// QUERY_PARAMS
						else if (QUERY_PARAMS.equals(key)) {
							JsonObject queryParamJson = JsonParser.parseString(value).getAsJsonObject();
							PayloadUnit payloadUnit = new PayloadUnit(QUERY_PARAMS, queryParamJson,
									JsonElement.class);
							inputData.addPayloadUnit(QUERY_PARAMS, payloadUnit);
						}
						// OTHER_QUERY_PARAMS
						else {
							PayloadUnit payloadUnit = new PayloadUnit(key, value, String.class);
							inputData.addPayloadUnit(key, payloadUnit);
						}
					}
				}
			}
		}
		return inputData;
	}
	
	

	
	/**
	 * Null or empty input gives an empty map; a repeated key keeps its last value because each put
	 * replaces the earlier one.
	 */
	public static Map<String, String> parseQueryParams(String queryString) {
		LOGGER.D().debugLog(Logger.T, "Inside parseQueryParams()");
		Map<String, String> queryParams = new HashMap<>();
		if (!StringUtils.isEmpty(queryString)) {
			StringTokenizer st = new StringTokenizer(queryString, "&");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if (token != null && token.trim().length() > 0) {
					String[] keyValue = token.split("=", 2);
					if (keyValue.length == 2) {
						String key = keyValue[0];
						String value = keyValue[1];
						if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value)) {
							key = EncodeUtils.decode(key.trim());
							value = EncodeUtils.decode(value.trim());
							queryParams.put(key, value);
						}
					}
				}
			}
		}
		return queryParams;
	}
	
	


	public static InputData processMiddlewarePayload(HttpServletRequest request,BiFunction<FileItem,HttpServletRequest,PayloadUnit> fileItemToPayloadUnitFunction) {
		// ServletFileUpload counts only POST requests whose content type starts with multipart/ as
		// multipart.
		if (ServletFileUpload.isMultipartContent(request)) {
			LOGGER.D().debugLog(Logger.T, "Processing multi-part payload.");
			return processMultipartData(request,fileItemToPayloadUnitFunction);
		} else {
			LOGGER.D().debugLog(Logger.T, "Processing raw or form payload.");
			return extractJson(request);
		}
	}
	
	public static InputData processMultipartData(HttpServletRequest request, BiFunction<FileItem, HttpServletRequest, PayloadUnit> payloadUnitFunction) {				
		LOGGER.D().debugLog(Logger.T, "Inside processMultipartData");
		InputData inputData = new InputData();		
		try {
			String fileUploadDir = MVLHandler.getFileUploadDir();
			// getSession() creates a session when the request has none, since the servlet context
			// is reached through it.
			DiskFileItemFactory factory = MVLHandler.createDiskFileItemFactory(request.getSession().getServletContext(), fileUploadDir);
			ServletFileUpload upload = new ServletFileUpload(factory);
			// If parsing fails, the catch below logs it and the InputData is returned without any
			// parts.
			List<FileItem> items = upload.parseRequest(request);
			items.forEach(item -> {
				PayloadUnit payloadUnit = payloadUnitFunction.apply(item, request);
				TypeParser.<PayloadUnit, InputData>updateInputDataWithPayloadUnitParser().accept(payloadUnit,inputData);
			});
		} catch (FileUploadException | IOException e) {
			LOGGER.E().errorLog(Logger.T, "File upload exception while processing the payload", e);
		}
		return inputData;
	}

	public static File createFileFromFileItem(FileItem item) {
		LOGGER.D().debugLog(Logger.T, "Inside create createFileFromFileItem()");
		File file = null;
		String fileName = item.getName();
		LOGGER.D().debugLog(Logger.T, "Processing the file : {}", fileName);
		// Keeps only the base name, dropping any directory part in the client's file name, so the
		// file lands directly in the upload directory.
		String name = FilenameUtils.getName(fileName);
		String extension = FilenameUtils.getExtension(fileName);
		// A file with no extension is always written; otherwise it is written only when its
		// extension is not excluded, and null is returned when it is excluded or the write fails.
		if (StringUtils.isBlank(extension) || !isExcludedExtension(extension)) {
			try {
				String fileUploadDir = MVLHandler.getFileUploadDir();
				file = new File(fileUploadDir, name);
				item.write(file);
			} catch (Exception e) {
				LOGGER.E().errorLog(Logger.T, "Exception while writing from item [{}] to file", item.getFieldName());
				LOGGER.E().errorLog(Logger.T, "{}", e);
				file = null;
			}
		}
		return file;
	}

	private static boolean isExcludedExtension(String extension) {
		// Tries the extension as given, in lower case and in upper case, e.g. PDF, Pdf and pdf all
		// match a list holding pdf; a mixed-case list entry such as Pdf matches only that exact
		// spelling.
		return MVLHandler.getExcludedFileExtensions().contains(extension)
				|| MVLHandler.getExcludedFileExtensions().contains(extension.toLowerCase(Locale.ROOT))
				|| MVLHandler.getExcludedFileExtensions().contains(extension.toUpperCase(Locale.ROOT));
	}

	public static PayloadUnit createPayloadUnitFromFileItem(FileItem fileItem, HttpServletRequest request) {
		PayloadUnit payloadUnit = null;
		String fieldName = fileItem.getFieldName();
		String encoding = EncodeUtils.getEncodingOrDefault(request.getCharacterEncoding());
		try {
			// A file part becomes a File unit, whose file is null if it was excluded or could not
			// be written.
			if (!fileItem.isFormField()) {
				File file = createFileFromFileItem(fileItem);				
				payloadUnit = new PayloadUnit(fieldName, file, File.class);
			} else if (JSON_DATA.equals(fieldName) || QUERY_PARAMS.equals(fieldName)) {				
				JsonElement jsonData = TypeParser.<InputStream, String, JsonElement>anyToJsonParser().apply(fileItem.getInputStream(), encoding);				
				payloadUnit = new PayloadUnit(fieldName, jsonData, JsonElement.class);
			} else {
				// Other form fields are kept as text, decoded with the encoding from
				// getEncodingOrDefault.
				payloadUnit = new PayloadUnit(fieldName, fileItem.getString(encoding), String.class);
			}
		} catch (IOException e) {
			// On an IOException the failure is logged and null is returned for this part.
			LOGGER.E().errorLog(Logger.T, "Exception while processing the file item : {}", fieldName);			
		}
		return payloadUnit;		
	}

	private MiddlewarePayloadParsingUtil() {
		// To prevent instance creation
	}

}
