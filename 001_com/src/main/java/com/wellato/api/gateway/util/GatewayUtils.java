/*
 * Builds a TenantContext for a tenant, using the single request id as both the global and the
 * backend request id.
 */
package com.wellato.api.gateway.util;

import com.wellato.api.common.TenantContext;

public final class GatewayUtils {
	private GatewayUtils() {

	}

	public static TenantContext createTenantContext(String tenantId, String requestId) {
		TenantContext tenantContext = new TenantContext();
		tenantContext.setTenantId(tenantId);
		tenantContext.setGlobalRequestId(requestId);
		tenantContext.setBackendRequestId(requestId);
		return tenantContext;
	}
}
