/*
 * Marks types and parameters as personally identifiable information, and the required value stays
 * readable by reflection at runtime.
 */
package com.fendenor.logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for Personally Identifiable Information.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.PARAMETER})
public @interface PII {

    String value();
}
