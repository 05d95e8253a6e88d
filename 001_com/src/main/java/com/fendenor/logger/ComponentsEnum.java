/*
 * Declares an enum with no constants, so it has no values.
 */
package com.fendenor.logger;

public enum ComponentsEnum {

}
