package com.fendenor.logger.logging.wrapper.log4j2;

import org.apache.logging.log4j.message.MapMessage;
import org.apache.logging.log4j.message.Message;

public class MessageUtil {

    /* GET THE BODY MESSAGE FROM A LOG4J MESSAGE.
     * In case it is a messageMap, it returns the value with key "message"
     * if not, it just returns the formattedMessage
     */
    public static String getBodyMessage(Message msg) {
        if (msg instanceof MapMessage) {
            // A MapMessage without a "message" key yields null, not an empty string.
            Object result = ((MapMessage) msg).getData().get("message");
            return result != null ? result.toString() : null;
        }
        return msg.getFormattedMessage();
    }
}
