package oracle.iam.oimupgrade.mdstransferlisteners.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers of the metadata transfers of the upgrade.
 */
public class CommonUtil {

    /**
     * Copies the class-path resource given into the folder {@code subDir} of {@code baseDir}, under
     * its own file name; gives back the file written.
     */
    public File writeToFileSystemFromClassPath(String resource, String baseDir, String subDir) throws IOException {
        File dir = new File(baseDir, subDir);
        // Missing parent folders are created too; an existing folder is left as it is.
        dir.mkdirs();
        // Only the resource's last path element names the file: "a/b/c.xml" is written as c.xml.
        File target = new File(dir, new File(resource).getName());
        InputStream in = getClass().getClassLoader().getResourceAsStream(resource);
        if (in == null)
            throw new FileNotFoundException(resource);
        try {
            // An existing file of that name is overwritten.
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            in.close();
        }
        return target;
    }
}
