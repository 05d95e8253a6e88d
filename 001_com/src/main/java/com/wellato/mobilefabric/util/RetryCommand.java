package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.wellato.mobilefabric.fendenor.Logger;

/**
 * The Abstract command which can be retried for specific number of times after exception occurs.
 *
 * @param <T>
 *            The type parameter is the type of return value of the command.
 */
public abstract class RetryCommand<T> {

    /** The Constant DEFAULT_MAX_NUMBER_OF_TRIES. */
    public static final int DEFAULT_MAX_NUMBER_OF_TRIES = 5;

    /** The Constant DEFAULT_WAIT_TIME_BEFORE_RETRY_IN_MILLISECONDS. */
    public static final long DEFAULT_WAIT_TIME_BEFORE_RETRY_IN_MILLISECONDS = 1_000;

    /** The Constant LOGGER. */
    private static final Logger LOGGER = Logger.getLogger(RetryCommand.class);

    /** The command name. */
    private final String commandName;

    /** The max number of tries. */
    private final int maxNumberOfTries;

    /** The wait time before retry in milliseconds. */
    private final long waitTimeBeforeRetryInMilliseconds;

    /**
     * Instantiates a new retry command.
     *
     * @param commandName the command name
     */
    protected RetryCommand(final String commandName) {
        // Defaults allow 5 tries in total with 1000 ms between them, so at most 4 waits totalling
        // 4 s.
        this(commandName, DEFAULT_MAX_NUMBER_OF_TRIES, DEFAULT_WAIT_TIME_BEFORE_RETRY_IN_MILLISECONDS);
    }

    /**
     * Instantiates a new retry command.
     *
     * @param commandName the command name
     * @param maxNumberOfTries the max number of tries
     * @param waitTimeBeforeRetryInMilliseconds the wait time before retry in milliseconds
     */
    protected RetryCommand(final String commandName, final int maxNumberOfTries, final long waitTimeBeforeRetryInMilliseconds) {
        this.commandName = commandName;
        // This counts every attempt, including the first, not only the retries.
        this.maxNumberOfTries = maxNumberOfTries;
        this.waitTimeBeforeRetryInMilliseconds = waitTimeBeforeRetryInMilliseconds;
    }

    /**
     * Gets the name of the command. This is only for informational purpose.
     *
     * @return the command name
     */
    public final String getCommandName() {
        return commandName;
    }

    /**
     * Gets the max number of tries.
     *
     * @return the max number of tries
     */
    public final int getMaxNumberOfTries() {
        return maxNumberOfTries;
    }

    /**
     * Gets the wait time before retry in milliseconds.
     *
     * @return the wait time before retry in milliseconds
     */
    public final long getWaitTimeBeforeRetryInMilliseconds() {
        return waitTimeBeforeRetryInMilliseconds;
    }

    /**
     * Perform with retry.
     *
     * @return the return value of the command.
     */
    public T performWithRetry() {
        // With maxNumberOfTries 3: try, fail (2 left), wait, try, fail (1 left), wait, try, fail
        // (0 left), give up.
        int numberOfTriesLeft = getMaxNumberOfTries();
        while (true) {
            try {
                LOGGER.D().debugLog(Logger.T, "Peforming {}", getCommandName());
                return perform();
            } catch (Exception e) {
                // Decrementing before shouldRetry makes the argument the number of attempts still
                // allowed after this failure.
                numberOfTriesLeft--;
                if (!shouldRetry(e, numberOfTriesLeft)) {
                    // The handler's result becomes the return value; by default it throws, so
                    // performWithRetry never returns a partial result.
                    return handleAllRetryFailed(e);
                }
                final long waitTimeInMilliseconds = getActualWaitTimeBeforeRetryInMilliseconds(e, numberOfTriesLeft);
                LOGGER.D().debugLog(Logger.T, "{} failed. Retrying after {} ms...", getCommandName(), waitTimeInMilliseconds, e);
                waitForRetry(waitTimeInMilliseconds);
            }
        }
    }

    /**
     * Should retry.
     *
     * @param exception the exception
     * @param numberOfTriesLeft the number of tries left
     * @return true, if retry needs to be performed.
     */
    protected boolean shouldRetry(Exception exception, int numberOfTriesLeft) {
        // Subclasses can override this to stop early for errors that are not worth retrying.
        return numberOfTriesLeft > 0;
    }

    /**
     * Handle all retry failed.
     *
     * @param exception the exception
     * @return the t
     */
    protected T handleAllRetryFailed(Exception exception) {
        String errorMessage = "All retries failed for " + getCommandName();
        LOGGER.E().errorLog(Logger.T, errorMessage, exception);
        // The last exception is kept as the cause; failures from earlier attempts appear only in
        // debug logs.
        throw new MobileFabricRuntimeException(errorMessage, exception);
    }

    /**
     * Gets the actual wait time before retry in milliseconds. By default, returns the wait time retry in millisecond that was passed in the constructor.
     *
     * @param exception the exception
     * @param numberOfTriesLeft the number of tries left
     * @return the actual wait time before retry in milliseconds
     */
    protected long getActualWaitTimeBeforeRetryInMilliseconds(Exception exception, int numberOfTriesLeft) {
        // Subclasses can override this for a delay that depends on the attempts left, such as
        // backoff.
        return getWaitTimeBeforeRetryInMilliseconds();
    }

    /**
     * Perform.
     *
     * @return the t
     * @throws Exception the exception
     */
    protected abstract T perform() throws Exception;

    /**
     * Wait for retry.
     *
     * @param waitTimeBetweenRetriesInMilliseconds the wait time between retries in milliseconds
     */
    private static void waitForRetry(long waitTimeBetweenRetriesInMilliseconds) {
        try {
            Thread.sleep(waitTimeBetweenRetriesInMilliseconds);
        } catch (InterruptedException e) {
            // An interrupt ends only the wait, and the next attempt follows at once; the thread's
            // interrupt status is restored for the caller.
            LOGGER.D().debugLog(Logger.T, "", e);
            Thread.currentThread().interrupt();
        }
    }
}
