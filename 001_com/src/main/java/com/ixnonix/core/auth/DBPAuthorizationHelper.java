package com.ixnonix.core.auth;

import com.ixnonix.core.api.factory.BusinessDelegateFactory;
import com.ixnonix.core.api.factory.impl.DBPAPIAbstractFactoryImpl;
import com.ixnonix.core.delegate.ServicePermissionsBusinessDelegate;
import com.ixnonix.core.dto.ServicePermissionsDTO;
import com.ixnonix.core.fabric.extn.DBPServiceExecutorBuilder;
import com.ixnonix.core.util.JSONUtils;
import com.solvavo.middleware.api.ConfigurableParametersHelper;
import com.solvavo.middleware.api.OperationData;
import com.solvavo.middleware.api.OperationSecurityLevel;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.ServicesManagerHelper;
import com.solvavo.middleware.dataobject.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helper to perform Authorization for the invoked services of the DBP application
 */
public final class DBPAuthorizationHelper {
    private static final Logger LOG = LogManager.getLogger(DBPAuthorizationHelper.class);
    
    //To store the services permissions map(servicesPermissions().get(serviceId_objectId_operationId)) 
    //to avoid loading it on every request
    private static volatile Map<String, List<String>> servicesPermissions = null; 
    
    //Object used for synchronization context
    private final static Object lockObject = new Object();

    private DBPAuthorizationHelper() {}
    
    /**
     * Verifies for the front end user is authorized to perfrom the operation by
     * 
     * 1- Get the server configurable property to verify for the Authorization
     * 2- If the Authorization is disabled, return true
     * 3- Check for the service operation details in the contextual thread
     * 4- If the operation security level is set and is not Authenticated App User, return true
     * 5- Get the request header value for the claims token of the user session
     * 6- Load the current logged in user permissions
     * 7- Finally verify the user permissions against the permissions of the service operation
     *  
     * @param httpServletRequest
     * @return
     * @throws Exception 
     */
    public static boolean isAuthorized(HttpServletRequest httpServletRequest) throws Exception {
        // Any exception below is logged and swallowed, so callers get false rather than an
        // exception despite the throws clause.
        boolean isAuthorized = false;
        try {
            ServicesManager servicesManager = ServicesManagerHelper.getServicesManager(httpServletRequest);
            ConfigurableParametersHelper parametersHelper = servicesManager.getConfigurableParametersHelper();
            
            if(isDBPAuthZDisabled(parametersHelper)) {
                LOG.debug("Authorizing the request because of either the AUTHZ for DBP is disbaled explictly");
                return true; 
            }
            
            OperationData operationData = servicesManager.getOperationData();
            String serviceId = operationData.getServiceId();
            String objectId = operationData.getObjectId();
            String operationId = operationData.getOperationId();
            // A null security level becomes an empty string, which counts as blank and falls
            // through to the full permission check.
            String securityLevel = operationData.getSecurityLevel() != null ? operationData.getSecurityLevel().getSecurityName(): "";
            String claimsToken = httpServletRequest.getHeader("x-kony-authorization");
            
            // Any non-blank level other than Authenticated App User, compared case-insensitively,
            // skips the permission check entirely.
            if (StringUtils.isNotBlank(securityLevel) && 
            		!OperationSecurityLevel.AUTHENTICATED_APP_USER.getSecurityName().equalsIgnoreCase(securityLevel)
            	) {
            	LOG.debug("{}/{}/{} & SecurityLevel: {} :: Authorizing the request because Service Operation Level is not Authenticated App User.", 
                		serviceId, objectId, operationId, securityLevel);
            	return true;
            }
            
            LOG.debug("{}/{}/{} & SecurityLevel: {} :: Trying to verify authorization.",
            		serviceId, objectId, operationId, securityLevel);
            
            // Never null: failures or a missing permissions parameter yield an empty list, which
            // then denies access.
            List<String> userPermissions = getUserPermissions(servicesManager, claimsToken);
            isAuthorized = isAuthorized(serviceId, objectId, operationId, userPermissions);
        }
        catch(Exception e) {
            LOG.error("Exception occured while performing the authorization checks for the requested service", e);
        }
        return isAuthorized;
    }
    
    
    /**
     * Verifies for the user are authorized to perfrom the operation by
     * 1- Check for the service, objectId & operationId are present or not
     * 2- Check for the userPermissions & servicesPermissions maps are present or not
     * 3- If the user has the API_ACCESS permission, authorize only if the service operation has API_ACCESS
     * 4- Otherwise, if allow permission is found for the service operation then return true
     * 5- If allow permission is not found for the service operation, verify for the present of one/more permissions
     * 6- If found, return true, else return false
     * 
     * @param serviceId
     * @param objectId
     * @param operationId
     * @param userPermissions
     * @return
     */
    private static boolean isAuthorized(String serviceId, String objectId, String operationId, List<String> userPermissions) {
        boolean isAuthorized = false;
        Map<String, List<String>> fabricServicesPermissions = getServicesPermissions();
        // Blank ids, no user permissions, or no loaded service map all deny access.
        if (StringUtils.isNoneBlank(serviceId, objectId, operationId) && userPermissions != null && !userPermissions.isEmpty() 
            && fabricServicesPermissions != null && !fabricServicesPermissions.isEmpty()) {
            List<String> permissions = null;
           
            // Must match the key format built in transformServicePermissionsMappings, for example
            // "svc_obj_op".
            String serviceJoined = StringUtils.joinWith("_", serviceId, objectId, operationId);
            permissions = fabricServicesPermissions.get(serviceJoined);
            
            // Operations absent from the map, or mapped to an empty list, are denied.
            if(permissions != null && !permissions.isEmpty()) {
                // A user holding API_ACCESS is authorized only by the operation listing
                // API_ACCESS; ALLOW and other shared permissions are not considered for that user.
                if(userPermissions.contains("API_ACCESS")) {
                    isAuthorized = permissions.contains("API_ACCESS");
                }
                else {
                    // ALLOW on the operation admits any user with at least one permission;
                    // otherwise one shared permission is enough, e.g. user [A, B] against
                    // operation [B] passes.
                    isAuthorized = permissions.contains("ALLOW") || userPermissions.stream().anyMatch(permissions::contains);
                }
            }
            LOG.debug("isAuthorized status {} for serviceId_objectId_operationId {}", isAuthorized, serviceJoined);
        }
        return isAuthorized;
    }
    
    /**
     * Check the server property AuthZ is DISABLED or not
     * 
     * @param parametersHelper
     * @return
     */
    private static boolean isDBPAuthZDisabled(ConfigurableParametersHelper parametersHelper) {
        try {
            String isAuthDisabledStr = parametersHelper.getServerProperty("IS_DBP_AUTHZ_DISABLED");
            // Only values such as "true", "yes" or "on" (case-insensitive) disable the check; null
            // or anything else keeps it enabled.
            return BooleanUtils.toBoolean(isAuthDisabledStr);
        }
        catch(Exception e) {
            // Failure to read the property keeps authorization enabled.
            LOG.error("Exception occured while verifying for AuthZ is disabled or not, reverting to default AuthZ mode enabled", e);
        }
        return false;
    }
    
    /**
     * Load the services permissions if not already available, else fetch it from cache
     * 
     * 1- If services permissions available from cache, return it, else process the below code
     * 2- Get the business delegate instance for the implemented class
     * 3- Call the implemented delegate method, transform the response into map & cache it for future use cases
     * 4- return the services permissions
     * 
     * @return
     */
    private static Map<String, List<String>> getServicesPermissions() {
        // Double-checked locking around a volatile field.
        if(servicesPermissions == null) {
            synchronized(lockObject) {
                if(servicesPermissions == null) {
                    // If the delegate is null, nothing is loaded and the map stays null; the null
                    // check on the delegate follows the lookup.
                    ServicePermissionsBusinessDelegate servicePermissionsBusinessDelegate = DBPAPIAbstractFactoryImpl.getInstance()
                                                                                                .getFactoryInstance(BusinessDelegateFactory.class)
                                                                                                    .getBusinessDelegate(ServicePermissionsBusinessDelegate.class);
                    try {
                        if(servicePermissionsBusinessDelegate != null) {
                            List<ServicePermissionsDTO> fabricServicePermissionsMappings = servicePermissionsBusinessDelegate.getServicePermissionsMappings();
                            if(fabricServicePermissionsMappings != null) {
                                servicesPermissions = transformServicePermissionsMappings(fabricServicePermissionsMappings);
                            }
                        }
                    }
                    catch(Exception e) {
                        // Loading failures leave the cache null so the next call retries.
                        LOG.error("Exception occured while fetching the services permissions from implemented class: "+servicePermissionsBusinessDelegate.getClass().getName(), e);
                    }
                }
            }
        }
        return servicesPermissions;
    }
    
    /**
     * Get the logged in user permissions by invoking the permissions endpoint found in the security attributes
     * 
     * @param servicesManager
     * @param claimsToken
     * @return
     */
    private static List<String> getUserPermissions(ServicesManager servicesManager, String claimsToken) {
        try {
            Map<String, Object> secAttr = servicesManager.getIdentityHandler().getSecurityAttributes();
            // user_attributes is read only as a fallback source of the endpoint.
            Map<String, Object> usrAttr = (Map<String, Object>) secAttr.get("user_attributes");
            String permissionsEndpoint = (String) secAttr.get("permissionsEndpoint");
            LOG.debug("secAttr permissionsEndpoint :: "+permissionsEndpoint);
            if(StringUtils.isBlank(permissionsEndpoint) && usrAttr != null) {            	
            	permissionsEndpoint = (String) usrAttr.get("permissionsEndpoint");
            	LOG.debug("usrAttr permissionsEndpoint :: "+permissionsEndpoint);
            }
            
			// Expects "serviceId/operationId"; a null endpoint or one without a slash throws and
			// is caught, giving an empty list.
			String endPointSplit[] = permissionsEndpoint.split("/");
			Result response = DBPServiceExecutorBuilder.builder().withServiceId(endPointSplit[0])
					.withOperationId(endPointSplit[1]).withFabricAuthToken(claimsToken).build()
					.getResult();
            
            if (response != null) {            	
            	if(response.hasParamByName("permissions")) {
            		String permissions = response.getParamValueByName("permissions");
            		LOG.debug("userPermissions :: "+permissions);
            		// The permissions parameter is expected to hold a JSON array of strings.
            		return JSONUtils.parseAsList(permissions, String.class);
            	}
            }
            
        }
        catch(Exception e) {
            LOG.error("exception occured while getting logged in user permission",e);
        }
        return new ArrayList<>();
    }
    
    /**
     * 1- Transform the retrieved service permission mappings DTO list into TreeMap
     * 2- Key of the map is formed by joining via underscore (_) for serviceId_objectId_operationId
     * 3- if the key wasn't unique, then replace the old one with new value from existing
     * 
     * @param fabricServicePermissionsMappings
     * @return
     */
    private static Map<String, List<String>> transformServicePermissionsMappings(List<ServicePermissionsDTO> fabricServicePermissionsMappings) {
       // Entries with any blank id are dropped; on duplicate keys the later entry wins, and the
       // TreeMap keeps keys sorted.
       return fabricServicePermissionsMappings.stream()
                .filter(mappingDTO -> StringUtils.isNoneBlank(mappingDTO.getServiceId(), mappingDTO.getObjectId(), mappingDTO.getOperationId()))
                    .collect(Collectors.toMap(mappingDTO -> StringUtils.joinWith("_", mappingDTO.getServiceId(), mappingDTO.getObjectId(), mappingDTO.getOperationId()),
                                               mappingDTO -> mappingDTO.getPermissions(),
                                              (existing, replacement) -> replacement, TreeMap::new));
    }

}
