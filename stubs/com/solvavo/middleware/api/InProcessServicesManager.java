package com.solvavo.middleware.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.solvavo.middleware.api.processor.IdentityHandler;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.MiddlewareException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * Stands in for the middleware server's ServicesManager. It runs the services that the caller
 * registers in-process by service and operation id, handing each the inputs, headers, token,
 * attributes and session map of the request; the caller sets the server properties, the
 * operation being served and the identity handler.
 */
public class InProcessServicesManager implements ServicesManager, ConfigurableParametersHelper {

	/**
	 * A registered service: answers the response body of a request, JSON unless pass-through.
	 */
	public interface Service {
		String invoke(Invocation invocation) throws Exception;
	}

	/**
	 * What a service is called with.
	 */
	public record Invocation(OperationData operationData, Map<String, Object> inputs, Map<String, Object> headers,
			String authorizationToken, Map<String, Object> attributes, Map<String, Object> sessionMap) {
	}

	private final Map<String, Service> services = new ConcurrentHashMap<>();
	private final Map<String, String> serverProperties = new ConcurrentHashMap<>();
	private volatile OperationData operationData;
	private volatile IdentityHandler identityHandler;

	public void registerService(String serviceId, String operationId, Service service) {
		services.put(key(serviceId, operationId), service);
	}

	private static String key(String serviceId, String operationId) {
		return serviceId + "/" + operationId;
	}

	private Service lookup(String serviceId, String operationId) throws MiddlewareException {
		Service service = services.get(key(serviceId, operationId));
		if (service == null) {
			throw new MiddlewareException("No service registered for " + key(serviceId, operationId));
		}
		return service;
	}

	public void setServerProperty(String name, String value) {
		if (value == null) {
			serverProperties.remove(name);
		} else {
			serverProperties.put(name, value);
		}
	}

	/**
	 * Sets the operation that the current request is served by.
	 */
	public void setOperation(String serviceId, String objectId, String operationId, OperationSecurityLevel securityLevel) {
		Operation operation = new Operation();
		operation.withServiceId(serviceId).withObjectId(objectId).withOperationId(operationId);
		operation.securityLevel = securityLevel;
		this.operationData = operation;
	}

	public void setIdentityHandler(IdentityHandler identityHandler) {
		this.identityHandler = identityHandler;
	}

	@Override
	public ConfigurableParametersHelper getConfigurableParametersHelper() {
		return this;
	}

	@Override
	public String getServerProperty(String propertyName) {
		return serverProperties.get(propertyName);
	}

	@Override
	public OperationData getOperationData() {
		return operationData;
	}

	@Override
	public IdentityHandler getIdentityHandler() {
		return identityHandler;
	}

	@Override
	public OperationDataBuilder getOperationDataBuilder() {
		return new Operation();
	}

	@Override
	public ServiceRequestBuilder getRequestBuilder(OperationData operationData) {
		return new Request(operationData);
	}

	private class Operation implements OperationData, OperationDataBuilder {
		private String serviceId;
		private String objectId;
		private String operationId;
		private OperationSecurityLevel securityLevel;

		@Override
		public OperationDataBuilder withServiceId(String serviceId) {
			this.serviceId = serviceId;
			return this;
		}

		@Override
		public OperationDataBuilder withObjectId(String objectId) {
			this.objectId = objectId;
			return this;
		}

		@Override
		public OperationDataBuilder withOperationId(String operationId) {
			this.operationId = operationId;
			return this;
		}

		@Override
		public OperationDataBuilder withVersion(String version) {
			return this;
		}

		@Override
		public OperationData build() throws MiddlewareException {
			lookup(serviceId, operationId);
			return this;
		}

		@Override
		public OperationData buildQuietly() {
			return this;
		}

		@Override
		public String getServiceId() {
			return serviceId;
		}

		@Override
		public String getObjectId() {
			return objectId;
		}

		@Override
		public String getOperationId() {
			return operationId;
		}

		@Override
		public OperationSecurityLevel getSecurityLevel() {
			return securityLevel;
		}
	}

	private class Request implements ServiceRequestBuilder, ServiceRequest {
		private final OperationData operationData;
		private Map<String, Object> inputs;
		private Map<String, Object> headers;
		private String authorizationToken;
		private Map<String, Object> attributes;
		private Map<String, Object> sessionMap;

		Request(OperationData operationData) {
			this.operationData = operationData;
		}

		@Override
		public ServiceRequestBuilder withInputs(Map<String, Object> inputs) {
			this.inputs = inputs;
			return this;
		}

		@Override
		public ServiceRequestBuilder withHeaders(Map<String, Object> headers) {
			this.headers = headers;
			return this;
		}

		@Override
		public ServiceRequestBuilder withAuthorizationToken(String authorizationToken) {
			this.authorizationToken = authorizationToken;
			return this;
		}

		@Override
		public ServiceRequestBuilder withAttributes(Map<String, Object> attributes) {
			this.attributes = attributes;
			return this;
		}

		@Override
		public ServiceRequestBuilder withSessionMap(Map<String, Object> sessionMap) {
			this.sessionMap = sessionMap;
			return this;
		}

		@Override
		public ServiceRequest build() {
			return this;
		}

		@Override
		public String invokeServiceAndGetJson() throws MiddlewareException {
			Service service = lookup(operationData.getServiceId(), operationData.getOperationId());
			try {
				return service.invoke(new Invocation(operationData, inputs, headers, authorizationToken, attributes, sessionMap));
			} catch (Exception e) {
				throw new MiddlewareException("Service " + key(operationData.getServiceId(), operationData.getOperationId()) + " failed", e);
			}
		}

		/**
		 * Each member of the JSON response becomes a parameter, non-primitive ones as JSON text.
		 */
		@Override
		public Result invokeServiceAndGetResult() throws MiddlewareException {
			Result result = new Result();
			for (Map.Entry<String, JsonElement> member : JsonParser.parseString(invokeServiceAndGetJson()).getAsJsonObject().entrySet()) {
				JsonElement value = member.getValue();
				result.addParam(member.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString(), "string");
			}
			return result;
		}

		@Override
		public BufferedHttpEntity invokePassThroughServiceAndGetEntity() throws MiddlewareException {
			try {
				return new BufferedHttpEntity(new StringEntity(invokeServiceAndGetJson(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new MiddlewareException("Reading the response failed", e);
			}
		}
	}
}
