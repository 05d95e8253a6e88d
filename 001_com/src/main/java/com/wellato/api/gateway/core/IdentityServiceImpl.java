/*
 * Issues authorized GET requests to the identity service's apps and providers endpoints under
 * trustAuthUrl and turns the JSON replies into DTOs through JsonUtils. The constructor fixes the
 * endpoint URIs once. Each request builds its authorization value from claimsToken and passes the
 * shared tenantContext to ServiceCallHelper. getAppsByServiceNameAndType checks its two inputs,
 * then delegates to getAppsList. Failures while building, calling or parsing are rewrapped with
 * the calling method's own ResultCode and the original exception as cause. Tracer spans time the
 * app and provider-of-app lookups.
 */
package com.wellato.api.gateway.core;

import com.wellato.api.auth.common.ResultCode;
import com.wellato.api.common.IToken;
import com.wellato.api.common.TenantContext;
import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.gateway.IdentityService;
import com.wellato.api.gateway.dto.AppListApiQueryParams;
import com.wellato.api.gateway.dto.AppListDTO;
import com.wellato.api.gateway.dto.AppProviderDTO;
import com.wellato.api.gateway.dto.FilterProvidersBy;
import com.wellato.api.gateway.dto.ProviderDTO;
import com.wellato.api.gateway.dto.ProviderType;
import com.wellato.api.gateway.util.ExceptionUtils;
import com.wellato.api.gateway.util.JsonUtils;
import com.wellato.api.gateway.util.ServiceCallHelper;
import com.wellato.api.gateway.util.URIUtils;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.fendenor.Tracer;
import com.fendenor.tracer.TemnSpan;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;

/**
 * Fetches identity related details from the identity service.
 * 
 */
public class IdentityServiceImpl implements IdentityService{

	private final static Logger LOGGER = Logger.getLogger(IdentityServiceImpl.class);

    /**
     * Turned into a string with build() on every request rather than once here.
     */
    private IToken claimsToken;//Never log this

	private URI trustAuthUrl;

	private URI appsURI; //Holds the App's URI

	private URI providersURI; //Holds the provider URI

    private ServiceCallHelper svcHelper = new ServiceCallHelper();

    private TenantContext tenantContext;

	/**
	 * Only trustAuthUrl is copied out of config. Later changes to the config object do not reach
	 * this instance.
	 */
	public IdentityServiceImpl(GatewayConfig config, IToken claimsToken, TenantContext tenantContext) {
		this.claimsToken = claimsToken;
		this.trustAuthUrl = config.getTrustAuthUrl();
		this.tenantContext = tenantContext;
		this.appsURI = URIUtils.buildQuietly(URIUtils.concat(this.trustAuthUrl,"/api/v1/apps"));
		this.providersURI = URIUtils.buildQuietly(URIUtils.concat(this.trustAuthUrl,"/api/v1/providers"));
	}

	/** {@inheritDoc} */
	@Override
	public AppListDTO getAppsByServiceNameAndType(String serviceName, String serviceType) throws GatewayException  {

		// The span is stopped after getAppsList returns or throws, or before a validation failure
		// is thrown.
		Optional<TemnSpan> temnSpan = Tracer.createSpan(IdentityServiceImpl.class,"getAppsByServiceNameAndType");

		LOGGER.D().debugLog(Logger.T,"Provided Input Details - ServiceName:{} ServiceType:{}",serviceName, serviceType);

		// Uses isEmpty, so a whitespace-only value passes here. getAppsList then drops it as
		// blank. For example, serviceName " " with type T queries by service type alone.
		if(StringUtils.isEmpty(serviceName) || StringUtils.isEmpty(serviceType)) {
			// Stopped explicitly, because this throw happens before the try/finally below.
			Tracer.stopSpan(temnSpan);
			ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_GET_APPS_EMPTY_SERVICE_INPUTS);
		}

		// The enum keys become query parameter names through their toString() in getAppsList.
		Map<AppListApiQueryParams, String> params = new HashMap<>();
		params.put(AppListApiQueryParams.SERVICE_NAME,serviceName);
		params.put(AppListApiQueryParams.SERVICE_TYPE,serviceType);

		AppListDTO result;
		try {
			result = getAppsList(params);
		} finally {
			Tracer.stopSpan(temnSpan);
		}

		return result;
	}

	/** {@inheritDoc} */
	@Override
	public AppListDTO getAppsList(Map<AppListApiQueryParams, String> params) throws GatewayException  {
	    Optional<TemnSpan> temnSpan = Tracer.createSpan(IdentityServiceImpl.class,"getAppsList");
		AppListDTO deserResponse = null;

	    // A null map is rejected. An empty map is allowed and produces a request with no query
	    // parameters.
	    if (params == null) {
			ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_GET_APPS_EMPTY_SERVICE_INPUTS);
		}

		try {
			URIBuilder builder = new URIBuilder(appsURI);
			LOGGER.D().debugLog(Logger.T,"Query params provided by the user: ");
			for(Map.Entry<AppListApiQueryParams,String> param : params.entrySet()){
			    // Blank values are skipped so they never become empty query parameters.
			    if(StringUtils.isNotBlank(param.getValue())) {
                    LOGGER.D().debugLog(Logger.T,"{}={}",param.getKey().toString(), param.getValue());
                    builder.addParameter(param.getKey().toString(), param.getValue());
                }
			}
			HttpGet request = new HttpGet(URIUtils.buildQuietly(builder));
			String response = svcHelper.getResponseWithAuthorization(request, claimsToken.build(),
					ResultCode.FAILURE_GATEWAY_GET_APPS, tenantContext);
			deserResponse = JsonUtils.extractDTOFromJsonString(response,AppListDTO.class);

		} catch(Exception e) {
			ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_GET_APPS.getMessage(),
					ResultCode.FAILURE_GATEWAY_GET_APPS, e, tenantContext);
		}
		finally {
            Tracer.stopSpan(temnSpan);
        }
		return deserResponse;
	}

	/** {@inheritDoc} */
	@Override
	public List<AppProviderDTO> getProvidersOfApp(String appId) throws GatewayException {

	    Optional<TemnSpan> temnSpan = Tracer.createSpan(IdentityServiceImpl.class,"getProvidersOfApp");
	    LOGGER.D().debugLog(Logger.T,"Provided AppId: {}", appId);

		// Checked before any URI is built, because appId becomes a path segment.
		if (StringUtils.isEmpty(appId)) {
			ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_GET_PROVIDERS_OF_APPS_EMPTY_APPID);
		}
		List<AppProviderDTO> deserResponse = null;

		try {
			// appId is inserted into the path as given. For example, appId abc yields the apps URI
			// plus /abc/services?type=Identity.
			URIBuilder builder = new URIBuilder(appsURI.toString()+"/"+appId+"/services");
			builder.addParameter("type","Identity");
			HttpGet request = new HttpGet(URIUtils.buildQuietly(builder));
			String response = svcHelper.getResponseWithAuthorization(request, claimsToken.build(),
					ResultCode.FAILURE_GATEWAY_GET_PROVIDERS_OF_APPS, tenantContext);
			// The reply is parsed as a JSON list of AppProviderDTO.
			deserResponse = JsonUtils.extractDTOListFromJsonString(response,AppProviderDTO.class);

		} catch(Exception e) {
			ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_GET_PROVIDERS_OF_APPS.getMessage(),
					ResultCode.FAILURE_GATEWAY_GET_PROVIDERS_OF_APPS, e, tenantContext);
		}finally {
			Tracer.stopSpan(temnSpan);
		}
		return deserResponse;
	}

	/** {@inheritDoc} */
	@Override
	public List<ProviderDTO> filterProvidersByType(ProviderType type) throws GatewayException {
	    // Unlike the other lookups, no Tracer span is created here.
	    List<ProviderDTO> deserResponse = null;

	    // Rejects null before type.name() on the log line below would dereference it.
	    if(type == null){
	        ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_FILTER_PROVIDERS_NULL_PROVIDER_TYPE);
        }
        LOGGER.D().debugLog(Logger.T,"Requested provider type to filter: {}",type.name());
        try{
            // Forms a filter expression. For a field name F and type T the value is F eq 'T', with
            // T in single quotes.
            final String queryParamValue = String.format("%s eq '%s'", FilterProvidersBy.PROVIDERTYPE.toString(), type.toString());
            // NOTE: URIBuilder automatically converts $ to %24, there is no room for double conversion.
            URIBuilder builder = new URIBuilder(providersURI);
            // URIBuilder percent-encodes both the $ in the name and the spaces and quotes in the
            // value, so they must not be encoded beforehand.
            builder.addParameter("$filter", queryParamValue);
            HttpGet request = new HttpGet(URIUtils.buildQuietly(builder));
            String response = svcHelper.getResponseWithAuthorization(request, claimsToken.build(), ResultCode.FAILURE_GATEWAY_FILTER_PROVIDERS, tenantContext);
            deserResponse = JsonUtils.extractDTOListFromJsonString(response, ProviderDTO.class);
        }catch(Exception e) {
            ExceptionUtils.throwGatewayException(ResultCode.FAILURE_GATEWAY_FILTER_PROVIDERS.getMessage(),
                    ResultCode.FAILURE_GATEWAY_FILTER_PROVIDERS, e, tenantContext);
        }

		return deserResponse;
	}
}
