/*
 * Checks that a user-defined field brought in by the deployment import becomes a working User
 * attribute. The test builds an export document from the shipped User entity definition, extended
 * with a "Badge" attribute mapped to the field usr_udf_badge. It imports that document while
 * holding the import lock. It then creates a user with a Badge value and reads the USR_UDF_BADGE
 * column directly, which proves the new column and the attribute mapping both exist.
 */
package oracle.iam.configservice.impl;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Scanner;

import Thor.API.Operations.tcImportOperationsIntf;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A user-defined field of users that the deployment import brings in: its column is added to the users' table,
 * then the import operation adds the attribute, as the exported user definition holds it, to the User entity.
 */
public class UserManagementPostImportForDmTest {

    @Test
    public void anImportedUserFieldBecomesAUserAttribute() throws Exception {
        // The "\\A" delimiter makes the Scanner return the whole resource as one token. The XML
        // declaration is stripped so the text can sit inside the export document. The attribute,
        // mapping and field are added just before the closing entity tag.
        String definition = new Scanner(getClass().getClassLoader().getResourceAsStream("mds/db/User.xml"), "UTF-8")
            .useDelimiter("\\A").next().replaceFirst("<\\?xml[^>]*>", "").replace("</entity>",
            "<attribute name=\"Badge\" type=\"string\"><metadata category=\"properties\"><entry key=\"displayType\" value=\"TEXT\"/>"
            + "<entry key=\"category\" value=\"Custom Attributes\"/><entry key=\"custom\" value=\"true\"/></metadata></attribute>"
            + "<mapping attribute=\"Badge\" field=\"usr_udf_badge\"/><field name=\"usr_udf_badge\" type=\"string\"/></entity>");
        tcImportOperationsIntf imports = Platform.getService(tcImportOperationsIntf.class);
        // The import lock is taken before performImport, and close in the finally block releases
        // the operations object even when the import fails.
        imports.acquireLock(true);
        try {
            // One document carries both the UDF form field USR_UDF_BADGE and the extended user
            // definition, which is nested inside UserXml and completeXml.
            imports.performImport(imports.addXMLFile("Export.xml", "<xl-ddm-data><UDF name='USR' subtype='User UDF'>"
                + "<FormField name='USR_UDF_BADGE' SDC_LABEL='Badge' SDC_VARIANT_TYPE='String' SDC_ENCRYPTED='0' SDC_DEFAULT=''/>"
                + "</UDF><UserXml><completeXml><UserXml>" + definition + "</UserXml></completeXml></UserXml></xl-ddm-data>"));
        } finally {
            imports.close();
        }
        HashMap<String, Object> user = new HashMap<String, Object>();
        user.put("User Login", "BADGE.ANN");
        user.put("Badge", "B-7");
        // Creating the user by the attribute name "Badge" only succeeds if the import registered
        // that attribute on the User entity.
        String key = Platform.getService(EntityManager.class).createEntity("User", user).getID();
        // Reading the column by the new user's key shows that the value "B-7" landed in
        // USR_UDF_BADGE.
        assertEquals("B-7", new JdbcTemplate(Platform.getOperationalDS())
            .queryForObject("SELECT USR_UDF_BADGE FROM USR WHERE USR_KEY = ?", String.class, key));
    }
}
