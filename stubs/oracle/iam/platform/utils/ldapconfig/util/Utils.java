// Stand-in for the host platform's automation tool utility (oracle.iam.platform.utils.ldapconfig.util.Utils).
package oracle.iam.platform.utils.ldapconfig.util;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.platform.utils.ldapconfig.exception.ExecutionFailedException;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

/**
 * What the command-line automation tools share: their log (the console), their properties
 * files, console input and their exceptions.
 */
public final class Utils {

    private static final Logger LOGGER = Logger.getLogger(Utils.class.getPackage().getName());

    private Utils() {
    }

    public static void log(Object message) {
        System.out.println(message);
    }

    public static void debug(String message) {
        LOGGER.fine(message);
    }

    public static void debug(Throwable t) {
        LOGGER.log(Level.FINE, t.getMessage(), t);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isDirExists(String path) {
        return new File(path).isDirectory();
    }

    /** The properties of the file. */
    public static Map<String, String> readProperties(String fileName) throws IOException {
        Properties p = new Properties();
        InputStream in = new FileInputStream(fileName);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String name : p.stringPropertyNames()) {
            map.put(name, p.getProperty(name));
        }
        return map;
    }

    /** Adds the properties of the file to the parameters. */
    public static void readParamsFromCmdLineFile(String fileName, Map<String, Object> params) throws IOException {
        params.putAll(readProperties(fileName));
    }

    /** The message of the code with its arguments. */
    public static String getMessage(String code, Object[] args) {
        return LoggingResourceBundle.getDefault().getString(code, args);
    }

    public static ExecutionFailedException createException(Exception cause, String code, String[] args) {
        return new ExecutionFailedException(getMessage(code, args), cause);
    }

    /** A line that the user types on the console. */
    public static String getConsoleInput(String prompt) throws IOException {
        System.out.print(prompt);
        return new BufferedReader(new InputStreamReader(System.in)).readLine();
    }

    /** A secret that the user types on the console, not echoed where the console allows it. */
    public static String getSensitiveString(String prompt) throws IOException {
        Console console = System.console();
        if (console == null) {
            return getConsoleInput(prompt);
        }
        char[] secret = console.readPassword("%s", prompt);
        return secret == null ? null : new String(secret);
    }

    public static String getPasswordString(String prompt) throws IOException {
        return getSensitiveString(prompt);
    }
}
