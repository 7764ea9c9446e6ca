/*
 * Creates an active user and runs the upload tool's main with that user's sign-in and an empty
 * jar. It then checks that the OIMHOME_JARS row for the file's name records that user's ID as its
 * creator.
 */
package oracle.iam.platformservice.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The jar upload tool run through its main, as a user runs it from a shell.
 */
public class JarUploadUtilityTest {

    @Test
    public void aJarUploadedByASignedInUserIsStoredAsHis() throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("User Login", "JARLOADER");
        values.put("Last Name", "Loader");
        values.put("Status", "Active");
        String user = Platform.getService(EntityManager.class).createEntity("User", values).getID();
        File jar = File.createTempFile("Anchor", ".jar");
        jar.deleteOnExit();
        // Closing the stream at once leaves a jar with no entries.
        new JarOutputStream(new FileOutputStream(jar)).close();
        // Cleared before and after so main signs in from its own arguments and leaves no context
        // for later tests.
        ContextManager.clearContext();
        try {
            // The login "jarloader" is in lower case against the created JARLOADER; the file is
            // passed after -JavaTasks.
            JarUploadUtility.main(new String[] { "-username", "jarloader", "-password", "Welcome1", "-serverURL",
                "t3://localhost:7001", "-JavaTasks", jar.getPath() });
        } finally {
            ContextManager.clearContext();
        }
        assertEquals(user, new JdbcTemplate(Platform.getOperationalDS()).queryForObject(
            "SELECT CREATED_BY FROM OIMHOME_JARS WHERE OJ_NAME = ?", String.class, jar.getName()));
    }
}
