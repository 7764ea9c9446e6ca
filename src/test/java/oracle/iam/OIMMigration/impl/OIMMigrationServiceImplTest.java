package oracle.iam.OIMMigration.impl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.iam.OIMMigration.api.OIMMigrationService;
import oracle.iam.OIMMigration.vo.MigrationDO;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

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

    @Test
    public void anExportedJarImportsBackUnderItsNameAndType() throws Exception {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        db.update("INSERT INTO OIMHOME_JARS (OJ_ID, OJ_NAME, OJ_TYPE, OJ_JAR) VALUES (OIMHOME_JARS_SEQ.NEXTVAL, ?, ?, ?)",
                  "Tide.jar", "JavaTasks", new byte[] { 7, 8 });
        OIMMigrationService service = Platform.getService(OIMMigrationService.class);
        List<MigrationDO> exported =
            service.exportJars(new SearchCriteria("OJ_NAME", "Tide.jar", SearchCriteria.Operator.EQUAL),
                               File.createTempFile("export", "").getParent());
        db.update("DELETE FROM OIMHOME_JARS WHERE OJ_NAME = ?", "Tide.jar");
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(ContextManager.USERDETAILS.HASHKEY.getKey(), "1");
        ContextManager.pushContext();
        ContextManager.setUserDetails(user);
        try {
            HashMap<String, List<MigrationDO>> imported = new HashMap<String, List<MigrationDO>>();
            imported.put("Jars", exported);
            service.importPackage(imported);
        } finally {
            ContextManager.popContext();
        }
        assertEquals("JavaTasks", db.queryForObject("SELECT OJ_TYPE FROM OIMHOME_JARS WHERE OJ_NAME = ?", String.class,
                                                    "Tide.jar"));
    }
}
