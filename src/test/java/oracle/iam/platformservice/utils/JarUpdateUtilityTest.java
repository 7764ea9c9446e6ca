/*
 * Runs the upload tool's main to store an empty jar, rewrites the same file with one entry and
 * runs the update tool's main on it. It then reads the OIMHOME_JARS row for the file name and
 * compares the stored size with the new file and the updater with the created user. concat joins
 * the shared sign-in options with each tool's own options.
 */
package oracle.iam.platformservice.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The jar update tool run through its main, as a user runs it from a shell: the stored jar of
 * that name takes the new build's bytes.
 */
public class JarUpdateUtilityTest {

    @Test
    public void aJarUpdatedTakesTheNewBuild() throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("User Login", "JARUPDATER");
        values.put("Last Name", "Updater");
        values.put("Status", "Active");
        String user = Platform.getService(EntityManager.class).createEntity("User", values).getID();
        File jar = File.createTempFile("Bridge", ".jar");
        jar.deleteOnExit();
        new JarOutputStream(new FileOutputStream(jar)).close();
        // The login is given in lower case, while the user was created as JARUPDATER.
        String[] signIn = { "-username", "jarupdater", "-password", "Welcome1", "-serverURL", "t3://localhost:7001" };
        // Cleared so each tool's main signs in from its own arguments, and cleared again
        // afterwards so nothing is left for later tests.
        ContextManager.clearContext();
        try {
            // The upload stores the first, empty build, so the update has a row to replace.
            JarUploadUtility.main(concat(signIn, "-ThirdParty", jar.getPath()));
            JarOutputStream newBuild = new JarOutputStream(new FileOutputStream(jar));
            newBuild.putNextEntry(new JarEntry("bridge.txt"));
            newBuild.write("new build".getBytes("UTF-8"));
            newBuild.close();
            JarUpdateUtility.main(concat(signIn, "-ThirdParty", jar.getPath()));
        } finally {
            ContextManager.clearContext();
        }
        Map<String, Object> row = new JdbcTemplate(Platform.getOperationalDS()).queryForMap(
            "SELECT LENGTH(OJ_JAR) AS BYTES, UPDATED_BY FROM OIMHOME_JARS WHERE OJ_NAME = ?", jar.getName());
        // The stored byte count must equal the rewritten file's length.
        assertEquals(jar.length(), ((Number) row.get("BYTES")).longValue());
        assertEquals(user, String.valueOf(row.get("UPDATED_BY")));
    }

    /**
     * Returns a new array with first's items followed by rest's, e.g. six sign-in options and two
     * more give eight.
     */
    private static String[] concat(String[] first, String... rest) {
        String[] all = new String[first.length + rest.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(rest, 0, all, first.length, rest.length);
        return all;
    }
}
