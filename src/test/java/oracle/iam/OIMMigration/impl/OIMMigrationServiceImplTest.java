package oracle.iam.OIMMigration.impl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.iam.OIMMigration.api.OIMMigrationService;
import oracle.iam.platform.Platform;

import org.junit.Test;

/**
 * The migration service, as the platform serves it: the files of a migration package.
 */
public class OIMMigrationServiceImplTest {

    @Test
    public void listsTheFilesOfAPackage() throws Exception {
        File zip = File.createTempFile("package", ".zip");
        zip.deleteOnExit();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (String name : new String[] { "Jars/JavaTasks/a.jar", "Plugins/p.zip" }) {
            out.putNextEntry(new ZipEntry(name));
            out.write(1);
            out.closeEntry();
        }
        out.close();
        assertEquals("[Jars/JavaTasks/a.jar, Plugins/p.zip]",
                     Platform.getService(OIMMigrationService.class).listData(zip.getPath()).toString());
    }
}
