/*
 * Enumerates the log dimensions, each pairing a one-character id, written as the dim tag, with its
 * levels; for example, ALERT is 'A' with WARN, ERROR and FATAL.
 */
package com.fendenor.logger;

public enum Dimension {
    ALERT('A', Level.WARN, Level.ERROR, Level.FATAL),
    AUDIT('T', Level.INFO),
    DIAGNOSTIC('D', Level.INFO, Level.DEBUG),
    EVENT('E', Level.INFO);

    private char id;
    private Level[] levels;

    private Dimension(char id, Level... levels) {
        this.id = id;
        this.levels = levels;
    }

    public char id() {
        return this.id;
    }    

    public Level[] levels() {
        return this.levels;
    }
}
