/*
 * Exports plug-in zips from a directory added to the plug-in store, and checks that a name pattern
 * picks only the matching file, with its bytes carried Base64-encoded.
 */
package oracle.iam.idmobj.impl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import oracle.iam.idmobj.api.MigrationService;
import oracle.iam.idmobj.vo.MigrationVO;
import oracle.iam.idmobj.vo.ObjectType;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.Base64;

import org.junit.Test;

/**
 * The migration of identity management objects, as the platform serves it: the plug-ins of the
 * plug-in store whose names match are exported through the handler of their type.
 */
public class MigrationServiceImplTest {

    @Test
    public void exportsThePluginsWhoseNamesMatch() throws Exception {
        // createTempFile reserves a unique name; deleting that file and making a directory at its
        // path gives a fresh directory.
        File dir = File.createTempFile("plugins", "");
        dir.delete();
        dir.mkdir();
        for (String name : new String[] { "audit-plugin.zip", "other.zip" }) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            // Each zip holds its own name as UTF-8 bytes, so the decoded content shows which file
            // was exported.
            out.write(name.getBytes("UTF-8"));
            out.close();
        }
        Platform.getConfiguration().getPluginConfig().getStoreConfig().getRegisteredDirs().add(dir.getPath());
        // The pattern audit* matches audit-plugin.zip but not other.zip.
        List<MigrationVO> exported = Platform.getService(MigrationService.class)
            .exportOperation(Arrays.asList(new MigrationVO("audit*", ObjectType.Plugin, null, null)));
        assertEquals(1, exported.size());
        assertEquals("audit-plugin.zip", exported.get(0).getObjectName());
        assertEquals("audit-plugin.zip", new String(Base64.decode(exported.get(0).getEncodedObjContent()), "UTF-8"));
    }
}
