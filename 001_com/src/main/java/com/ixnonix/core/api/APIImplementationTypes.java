/*
 * Gives each implementation type its own APIRegistry; lookups try EXTENSION before BASE.
 */
package com.ixnonix.core.api;

public enum APIImplementationTypes
{
    EXTENSION, BASE;
    
    private APIRegistry apiRegistry = new APIRegistry();

    public APIRegistry getAPIRegistry()
    {
        return this.apiRegistry;
    }
}
