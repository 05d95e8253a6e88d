package com.fendenor.logger.pii;

import com.fendenor.logger.PII;

/**
 * Puts the arguments into the "{}" places of a message, in order. An argument whose type is
 * annotated with {@link PII} is masked.
 */
public final class PIIProcessor {

    private static final String PLACEHOLDER = "{}";

    private PIIProcessor() {
    }

    public static String formatMessage(String format, Object[] arguments) {
        if (format == null || arguments == null || arguments.length == 0) {
            return format;
        }
        StringBuilder buffer = new StringBuilder();
        int from = 0;
        for (Object argument : arguments) {
            int at = format.indexOf(PLACEHOLDER, from);
            if (at < 0) {
                break;
            }
            buffer.append(format, from, at).append(render(argument));
            from = at + PLACEHOLDER.length();
        }
        return buffer.append(format.substring(from)).toString();
    }

    private static String render(Object argument) {
        return argument != null && argument.getClass().isAnnotationPresent(PII.class)
                ? PIIRepository.MASK : String.valueOf(argument);
    }
}
