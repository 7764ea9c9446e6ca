// Stand-in for com.thortech.xl.util.logging.LoggerMessages, from the legacy operations API (no registry serves it).
package com.thortech.xl.util.logging;

/**
 * Builds the legacy log messages. The message texts are not part of the project: a message is
 * its key followed by its arguments.
 */
public class LoggerMessages {

    public static String getMessage(String key, String... arguments) {
        StringBuilder message = new StringBuilder(key);
        for (String argument : arguments) {
            message.append(' ').append(argument);
        }
        return message.toString();
    }
}
