package com.solvavo.middleware.api.processor.impl;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.processor.FabricRequestChain;
import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.api.processor.manager.FabricResponseManager;
import com.solvavo.middleware.common.objectservice.ObjectServicePreProcessor;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.utilities.FabricRuntimeExceptionUtil;

import java.util.Queue;

/**
 * Implementation of {@link FabricRequestChain}, this chain calls all object service preprocessors associated
 * with an operation to manipulate request
 */
public class FabricPreprocessorsChain implements FabricRequestChain {

    private static final Logger LOGGER = Logger.getLogger(FabricPreprocessorsChain.class);

    private final Queue<ObjectServicePreProcessor> objectServicePreprocessors;
    private final FabricRequestChain postProcessorRequestChain;

    private final FabricRequestManager fabricRequestManager;
    private final FabricResponseManager fabricResponseManager;

    private ObjectServicePreProcessor preProcessorInstance;

    /**
     * Constructor to initialize the instance of {@link FabricPreprocessorsChain}
     * 
     * @param fabricRequestManager
     *            fabric request manager
     * @param fabricResponseManager
     *            fabric response manager
     * @param postProcessorRequestChain
     *            Fabric request chain to process request after all preprocessors are executed
     * @param objectServicePreprocessors
     *            List of preprocessor associated with an operation
     */
    public FabricPreprocessorsChain(final FabricRequestManager fabricRequestManager, final FabricResponseManager fabricResponseManager,
            final FabricRequestChain postProcessorRequestChain, final Queue<ObjectServicePreProcessor> objectServicePreprocessors) {

        this.fabricRequestManager = fabricRequestManager;
        this.fabricResponseManager = fabricResponseManager;

        this.postProcessorRequestChain = postProcessorRequestChain;
        this.objectServicePreprocessors = objectServicePreprocessors;
    }

    /**
     * This method process all object service preprocessors associated with an operation and manipulate request
     * as per requirement
     */
    @Override
    public void execute() {

        try {
            // Each call consumes one preprocessor from the shared queue, so a preprocessor that
            // calls back into this chain advances to the next one; the queue is drained as the
            // chain runs.
            final ObjectServicePreProcessor callingPreProcessor = preProcessorInstance;
            preProcessorInstance = objectServicePreprocessors.poll();

            // An empty queue on entry makes the poll return null, so this line throws and the
            // failure is reported as a chain-processing error.
            LOGGER.D().debugLog(Logger.T, "Start execution of preprocessor chain: {}", preProcessorInstance.getClass().getName());

            // When the queue is empty after polling, the last preprocessor is handed the
            // post-processor chain instead of this one, which ends the preprocessing stage.
            final FabricRequestChain fabricRequestChain = objectServicePreprocessors.isEmpty() ? postProcessorRequestChain : this;

            preProcessorInstance.execute(fabricRequestManager, fabricResponseManager, fabricRequestChain);
            // This one finished, so the preprocessor that called into the chain is the one running again.
            preProcessorInstance = callingPreProcessor;

        } catch (Exception e) {

            LOGGER.E().errorLog(Logger.T, "Exception while processing the request chain", e);

            // Any exception, including one thrown by a later link reached through this chain, is
            // logged here and rethrown with the chain-processing opstatus.
            FabricRuntimeExceptionUtil.throwFabricRuntimeException(Opstatus.CHAIN_PROCESSING_FAILED, e);
        }
    }

    /**
     * This method will return the preprocessor class name in which some exception occurred while processing the
     * request
     * 
     * @return preprocessor class name
     */
    public String getFailedPreProcessorClass() {
        // Holds the preprocessor running now, so after a failure this names the one that failed;
        // null before the first execute and after a run that finished.
        return preProcessorInstance != null ? preProcessorInstance.getClass().getName() : null;
    }
}
