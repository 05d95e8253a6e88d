/*
 * Maps a MobileFabricRuntimeException to an HTTP reply, first logging it through the inherited
 * base mapper.
 */
package com.wellato.mobilefabric.mappers;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.springframework.stereotype.Component;

@Component
@Provider
public class MobileFabricRuntimeExceptionMapper extends BaseExceptionMapper
		implements ExceptionMapper<MobileFabricRuntimeException> {

	@Override
	public Response toResponse(MobileFabricRuntimeException exception) {
		logException(exception);
		// Always answers with status 500, and the body is only the exception's message text, which
		// may be null.
		return Response.serverError().entity(exception.getMessage()).build();
	}

}
