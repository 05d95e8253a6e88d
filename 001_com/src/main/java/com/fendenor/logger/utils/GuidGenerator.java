package com.fendenor.logger.utils;

import java.util.UUID;

public final class GuidGenerator {

    private GuidGenerator() {
    }

    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
