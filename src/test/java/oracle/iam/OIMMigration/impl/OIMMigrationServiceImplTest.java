/*
 * Checks the migration service that the platform registry serves. One test lists the entries of a
 * small zip package. Two tests make round trips: a jar row or a plug-in row is put in the
 * operational database, exported to the temp directory, then fed back through importPackage under
 * the key the export section is named by. The import tests push a context with user details before
 * importPackage and pop it in a finally block, so a failed import leaves no user behind for later
 * tests.
 */
package oracle.iam.OIMMigration.impl;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.iam.OIMMigration.api.OIMMigrationService;
import oracle.iam.OIMMigration.vo.MigrationDO;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The migration service, as the platform serves it: the files of a migration package.
 */
public class OIMMigrationServiceImplTest {

    @Test
    public void listsTheFilesOfAPackage() throws Exception {
        // The package is a real file because listData takes a path; it is removed when the JVM
        // exits.
        File zip = File.createTempFile("package", ".zip");
        zip.deleteOnExit();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // Each entry gets a single byte, which is enough for it to be a stored entry; the expected
        // string shows both names in the order they are written.
        for (String name : new String[] { "Jars/JavaTasks/a.jar", "Plugins/p.zip" }) {
            out.putNextEntry(new ZipEntry(name));
            out.write(1);
            out.closeEntry();
        }
        // Closing writes the zip's central directory; without it the file is not a readable zip
        // and listing it would fail.
        out.close();
        assertEquals("[Jars/JavaTasks/a.jar, Plugins/p.zip]",
                     Platform.getService(OIMMigrationService.class).listData(zip.getPath()).toString());
    }

    @Test
    public void anExportedJarImportsBackUnderItsNameAndType() throws Exception {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // The key comes from the table's sequence, so the test needs no free key; the row is named
        // Tide.jar with type JavaTasks and two bytes of content.
        db.update("INSERT INTO OIMHOME_JARS (OJ_ID, OJ_NAME, OJ_TYPE, OJ_JAR) VALUES (OIMHOME_JARS_SEQ.NEXTVAL, ?, ?, ?)",
                  "Tide.jar", "JavaTasks", new byte[] { 7, 8 });
        OIMMigrationService service = Platform.getService(OIMMigrationService.class);
        // The export directory is the parent of a new temp file, that is the system temp
        // directory; only the row matched by name is exported.
        List<MigrationDO> exported =
            service.exportJars(new SearchCriteria("OJ_NAME", "Tide.jar", SearchCriteria.Operator.EQUAL),
                               File.createTempFile("export", "").getParent());
        // The row is deleted before the import, so the final query can only find a row the import
        // wrote back.
        db.update("DELETE FROM OIMHOME_JARS WHERE OJ_NAME = ?", "Tide.jar");
        HashMap<String, String> user = new HashMap<String, String>();
        // The user details carry "1" under the key of USERDETAILS.HASHKEY.
        user.put(ContextManager.USERDETAILS.HASHKEY.getKey(), "1");
        ContextManager.pushContext();
        ContextManager.setUserDetails(user);
        try {
            HashMap<String, List<MigrationDO>> imported = new HashMap<String, List<MigrationDO>>();
            // The exported list is filed under "Jars", the section the import reads jars from.
            imported.put("Jars", exported);
            service.importPackage(imported);
        } finally {
            ContextManager.popContext();
        }
        // The type must come back as JavaTasks, which shows the export kept the type with the
        // name.
        assertEquals("JavaTasks", db.queryForObject("SELECT OJ_TYPE FROM OIMHOME_JARS WHERE OJ_NAME = ?", String.class,
                                                    "Tide.jar"));
    }

    @Test
    public void anExportedPluginImportsBackAsAPlugin() throws Exception {
        // The plug-in zip is built in memory, since it is stored as bytes in PLUGIN_ZIP rather
        // than read from disk.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("plugins.properties"));
        out.write("oracle.iam.TidePoint=tide.Plugin".getBytes("UTF-8"));
        out.closeEntry();
        out.close();
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // The plug-in row points at the zip row through ZIPID "tide".
        db.update("INSERT INTO PLUGIN_ZIP (ZIPID, ZIP) VALUES (?, ?)", "tide", zip.toByteArray());
        db.update("INSERT INTO PLUGINS (ID, NAME, VERSION, ZIPID) VALUES (?, ?, ?, ?)", "tide.Plugin", "Tide", "1.0", "tide");
        OIMMigrationService service = Platform.getService(OIMMigrationService.class);
        List<MigrationDO> exported =
            service.exportPlugins(new SearchCriteria("ID", "tide.Plugin", SearchCriteria.Operator.EQUAL),
                                  File.createTempFile("export", "").getParent());
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        // The current authorization property is kept so that the finally block can put it back
        // after the test authorization class is swapped in.
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        ContextManager.setUserDetails(user);
        try {
            HashMap<String, List<MigrationDO>> imported = new HashMap<String, List<MigrationDO>>();
            // The export goes back under "Plugins", the section the import reads plug-ins from.
            imported.put("Plugins", exported);
            service.importPackage(imported);
        } finally {
            ContextManager.popContext();
            // The property is restored after the context is popped, so later tests run with the
            // registry's own authorization again.
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
        // taken out again as it is checked, so that no later boot meets a plug-in without its class
        assertEquals("[oracle.iam.TidePoint]", PluginFramework.getPluginRegistry().unregister("tide.Plugin").toString());
    }
}
