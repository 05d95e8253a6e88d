package com.wellato.mobilefabric.diagnosis;

/***
 * 
 * Execution mode for various features can be assigned one of the following
 * values - 
 * BASIC - for features that have a diagnostic turned on when engine is 
 * running in basic mode
 * DEFAULT - for features that have a diagnostic turned on when engine is 
 * running in default mode
 * UNION_OF_BASIC_AND_DEFAULT - combination of BASIC and DEFAULT
 *
 */
public enum DiagExecutionStrategy {
    
    /**
     * The order is BASIC, DEFAULT and then their union in the class comment, but the constants are
     * declared here with DEFAULT first.
     */
    DEFAULT,
    
    BASIC,
    
    UNION_OF_BASIC_AND_DEFAULT;

}
