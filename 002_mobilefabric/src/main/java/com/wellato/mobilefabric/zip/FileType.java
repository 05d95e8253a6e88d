/*
 * Holds the file extensions accepted for each kind of API description and joins several kinds into
 * one directory glob, which the file search uses to pick out main resource files.
 */
package com.wellato.mobilefabric.zip;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public enum FileType {

    RAML("raml"),
    SWAGGER("yaml",
    "json"),
    WSDL("wsdl");

    private String[] supportedExtensions;

    private FileType(String... supportedExtensions) {
        this.supportedExtensions = supportedExtensions;
    }

    /**
     * Extensions are lowercased and deduplicated in first-seen order, so SWAGGER and WSDL give
     * "*.{yaml,json,wsdl}", and no types give just "*".
     */
    public static String getGlobFromExtensions(final FileType... fileTypes) {
        Set<String> allExtensions = new LinkedHashSet<>();
        for (FileType fileType : fileTypes) {
            for (String extension : fileType.supportedExtensions) {
                allExtensions.add(extension.toLowerCase());
            }
        }

        final StringBuilder globBuilder = new StringBuilder("*");
        if (!allExtensions.isEmpty()) {
            globBuilder.append('.').append('{').append(StringUtils.join(allExtensions, ',')).append('}');
        }

        return globBuilder.toString();
    }

}
