// Stand-in for the host platform's file utility of the automation tools (oracle.iam.platform.mbeans.impl.util.ldapsync.Utility).
package oracle.iam.platform.mbeans.impl.util.ldapsync;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies, renames and fills in the template files of the automation tools.
 */
public class Utility {

    /** Replaces each occurrence of the placeholder in the file with the value. */
    public void replaceEnry(String fileName, String placeholder, String value) throws IOException {
        File file = new File(fileName);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Files.write(file.toPath(), text.replace(placeholder, value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
    }

    /** Copies the file or folder, with what the folder holds. */
    public static void copyFilesRecursively(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            String[] names = from.list();
            for (int i = 0; names != null && i < names.length; i++) {
                copyFilesRecursively(new File(from, names[i]), new File(to, names[i]));
            }
        } else {
            copy(from, to);
        }
    }

    public static void copy(File from, File to) throws IOException {
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static boolean renameFiles(File from, File to) {
        return from.renameTo(to);
    }
}
