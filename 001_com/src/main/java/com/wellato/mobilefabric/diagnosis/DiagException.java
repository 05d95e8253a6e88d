/*
 * Checked exception that carries a list of per-parameter errors as DiagParameterDTO objects, which
 * callers append with addParameterError.
 */
package com.wellato.mobilefabric.diagnosis;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Base exception class for DiagEngine 
 *
 */

public class DiagException extends Exception {
    private static final long serialVersionUID = 1L;
    
    /**
     * This initializer gives the message-only constructor an empty list as well.
     */
    private List<DiagParameterDTO> parameterErrors = new ArrayList<DiagParameterDTO>();
    
    /**
     * The caller's list object is kept itself, so later additions also appear in the caller's
     * list.
     */
    public DiagException(List<DiagParameterDTO> parameterErrors) {
         this.parameterErrors = parameterErrors;
       }

       /**
        * The message stays null here. Only the list is set.
        */
       public DiagException() {
           this(new ArrayList<DiagParameterDTO>());      
       }

       public void addParameterError(DiagParameterDTO parameterError) {
           this.parameterErrors.add(parameterError);
       }

       public List<DiagParameterDTO> getParameterErrors() {
           return this.parameterErrors;
       }
    
    public DiagException(String message) {
        super(message);
    }

}
