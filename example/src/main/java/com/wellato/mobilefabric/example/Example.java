package com.wellato.mobilefabric.example;

import com.wellato.mobilefabric.fendenor.Logger;

/**
 * Logs one tagged audit line through the dimensional logger, with the console configuration
 * that ships with 001_com.
 */
public class Example {

    public static void main(String[] args) {
        // This must be set before the first logger is created, because Log4j reads it when it
        // initialises its context.
        System.setProperty("log4j2.configurationFile", "mobilefabric-log4j2.xml");
        Logger.getLogger(Example.class).I().infoLog(Logger.T, "Hello from {}", "the example");
    }
}
