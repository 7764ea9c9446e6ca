package oracle.iam.connectormgmt.install;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.iam.connectormgmt.exception.ConnectorInstallException;

import org.apache.commons.io.FileUtils;

/**
 * File helpers of the connector installer.
 */
public class Utils {

    /** The path of a file of the given folder. */
    public static String getAbsolutePath(String sourceFolder, String fileName) {
        return new File(sourceFolder, fileName).getAbsolutePath();
    }

    /** The contents of a text file, read as UTF-8. */
    public static String getFileContents(String path) throws IOException {
        // Read as UTF-8 whatever the platform's default encoding is.
        return FileUtils.readFileToString(new File(path), "UTF-8");
    }

    /** Throws ConnectorInstallException with the given message unless the folder exists. */
    public static void assertDirectoryExists(File directory, String message) throws ConnectorInstallException {
        // isDirectory is false both for a missing path and for a plain file.
        if (!directory.isDirectory()) {
            throw new ConnectorInstallException(message);
        }
    }

    /** The current date and time, as the installation history stores it. */
    public static String getDate() {
        // A new format on each call, so no SimpleDateFormat is shared between threads; it uses the
        // default time zone and a 24-hour clock.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
