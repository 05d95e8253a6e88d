package com.ixnonix.core.auth;

import com.ixnonix.core.error.DBPCoreErrorCodes;
import com.ixnonix.core.error.DBPErrorCodeSetter;
import com.google.gson.JsonObject;
import com.solvavo.middleware.servlet.filters.IntegrationCustomFilter;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Filter to perform Authorization for the incoming requests of the DBP application
 */
@IntegrationCustomFilter(filterOrder=101, servletNames = "AppServices")
public class DBPAuthorizationFilter implements Filter {
    private static final Logger LOG = LogManager.getLogger(DBPAuthorizationFilter.class);
    
	public DBPAuthorizationFilter() {
		
	}
    
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        HttpServletResponse httpServletResponse = (HttpServletResponse) response;
        
        // Starts false so that any exception from the helper ends in the unauthorized response
        // rather than letting the request through.
        boolean isAuthorized = false;
        try {
            isAuthorized = DBPAuthorizationHelper.isAuthorized(httpServletRequest);
        }
        catch(Exception e) {
            LOG.error("Exception occured while verifying the authorization", e);
        }
        if(!isAuthorized) {
            // The chain is not called here, so the service never runs for a denied request.
            setUnAuthorizedErrorResponse(httpServletResponse);
        }
        else { 
            //Continue with usual implementation
            chain.doFilter(request, response);
        }        
    }

    @Override
    public void destroy() {
    }
    
    
    /**
     * Set the error code & message and set the response object back to client
     * 
     * @param httpServletResponse
     * @throws IOException
     */
    private void setUnAuthorizedErrorResponse(HttpServletResponse httpServletResponse) throws IOException {        
        // A null object makes setError create a new JsonObject, so the result is never null for a
        // non-null error code.
        JsonObject jsonObject = DBPErrorCodeSetter.setError(DBPCoreErrorCodes.UNAUTHORIZED_ACCESS, (JsonObject)null);
        
        jsonObject.addProperty("opstatus", 0);
        // Only the body carries 401; the HTTP status of the response itself is never set here.
        jsonObject.addProperty("httpStatusCode", 401);
        
        // The writer is obtained after the content type and encoding are set, because the servlet
        // API ignores setCharacterEncoding once getWriter has been called.
        httpServletResponse.setContentType(ContentType.APPLICATION_JSON.getMimeType());
        httpServletResponse.setCharacterEncoding(StandardCharsets.UTF_8.toString());
        PrintWriter out = httpServletResponse.getWriter();
        out.print(jsonObject.toString());
        out.flush();
    }

}
