/*
 * Runs a queue of post processors, in queue order, against the same request and response managers,
 * all inside one metrics timer taken from a supplier stored on the servlet context. The first
 * throwable from any processor, the supplier lookup or closing the timer ends the run, so later
 * processors are skipped. The response payload is then replaced by a JSON error that names the
 * failed processor and carries opstatus 16001.
 */
package com.solvavo.middleware.utilities;

import com.google.gson.JsonObject;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.MWSupplier;
import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.api.processor.manager.FabricResponseManager;
import com.solvavo.middleware.common.objectservice.ObjectServicePostProcessor;

import java.util.Queue;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public final class CustomCodeUtils {

    private static final Logger LOGGER = Logger.getLogger(CustomCodeUtils.class);
    private static final int RESPONSE_PROCESSOR_EXECUTION_FAILED = 16001;

    @SuppressWarnings("squid:S2142")
    public static void executePostProcessor(HttpServletRequest request, FabricRequestManager fabricRequestManager,
                                            FabricResponseManager fabricResponseManager,
                                            Queue<ObjectServicePostProcessor> requestPostprocessors) {

        // A null queue does nothing: no session is touched and no timer is started.
        if (requestPostprocessors != null) {

            ObjectServicePostProcessor postProcessor = null;
            // getSession() creates a session when the request has none, so this call can start
            // one.
            ServletContext servletContext = request.getSession().getServletContext();
            MWSupplier mwSupplier =
                (MWSupplier) servletContext.getAttribute("FABRIC_SERVICES_MANAGER_SUPPLIER");
            // The timer closes when the loop ends or fails; a failure while closing is caught
            // below too.
            try (AutoCloseable metricsTimer = mwSupplier.getMetricsTimerForObjServPostProcessor(request)) {
                for (ObjectServicePostProcessor postProcessorInstance : requestPostprocessors) {
                    // Kept outside the loop so the catch block can name the processor that was
                    // running when it failed.
                    postProcessor = postProcessorInstance;
                    LOGGER.D().debugLog(Logger.T, "Executing configured post processor: {}",
                                            postProcessor.getClass().getName());
                    postProcessor.execute(fabricRequestManager, fabricResponseManager);
                }
            } catch (Throwable e) {
                // postProcessor is null if the failure happened before the loop started, such as a
                // missing supplier attribute, and the message then names no processor.
                String errMsg = String.format("Execution of response processor [%s] failed with error.",
                    postProcessor == null ? null : postProcessor.getClass().getName());
                LOGGER.E().errorLog(Logger.T, errMsg, e);
                JsonObject errorJson = new JsonObject();
                errorJson.addProperty("errmsg", errMsg);
                errorJson.addProperty("opstatus", RESPONSE_PROCESSOR_EXECUTION_FAILED);
                fabricResponseManager.getPayloadHandler().updatePayloadAsJson(errorJson);
            }
        }

    }

    private CustomCodeUtils() {
    }

}
