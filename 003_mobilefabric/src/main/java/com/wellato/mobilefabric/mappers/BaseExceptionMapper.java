/*
 * Base for exception mappers: subclasses call logException, which prints the stack trace and logs
 * the throwable with the injected request's HTTP method and URI.
 */
package com.wellato.mobilefabric.mappers;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class BaseExceptionMapper {

    private static final Logger LOGGER = LogManager.getLogger(BaseExceptionMapper.class);

    @Context
    private HttpServletRequest request;

    public BaseExceptionMapper() {
        LOGGER.info("Loading ExceptionMapper: {}", getClass().getSimpleName());
    }

    protected void logException(Throwable ex) {
        ex.printStackTrace();
        LOGGER.error("Request, {}, {}", request.getMethod(), request.getRequestURI(), ex);
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
