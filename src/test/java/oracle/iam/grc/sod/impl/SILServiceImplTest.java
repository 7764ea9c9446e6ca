/*
 * Checks the SoD integration layer's registrations. Two system types are registered, then the
 * service components from the registration document, then a system of the engine type with one
 * connection parameter. Direct SQL then confirms that the engine type has two component links and
 * that the stored parameter value is not the plain text. The test also checks that isSynch is true
 * for the new system.
 */
package oracle.iam.grc.sod.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import oracle.iam.grc.sod.api.SILService;
import oracle.iam.platform.Platform;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The registrations of the SoD integration layer, from its shipped registration document: system
 * types, their service components and a system with its connection parameter.
 */
public class SILServiceImplTest {

    @Test
    public void aSystemOfARegisteredTypeIsRegisteredWithItsParameterStoredEncrypted() throws Exception {
        SILService sil = Platform.getService(SILService.class);
        // The returned key of the engine type is used both to register the system and to count its
        // links.
        long engine = sil.registerSystemType("SoD Engine", "SAP GRC");
        sil.registerSystemType("IdM System", "OIM");
        // Linking the components needs the types registered first; the links are counted from the
        // join table below.
        sil.registerScomps();
        long system = sil.registerSystemContext(engine, "grc-1",
            Collections.singletonMap("GRC ITResource Instance Name", "GRC Server"));
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // Exactly two join rows must tie service components to the engine type.
        assertEquals(Integer.valueOf(2), db.queryForObject("SELECT COUNT(*) FROM SIL_SCO_STY_JOIN J, SIL_SYSTEM_TYPE T "
            + "WHERE J.SIL_SYSTEM_TYPE_KEY = T.SIL_SYSTEM_TYPE_KEY AND T.SIL_SYSTEM_TYPE_KEY = ?", Integer.class, engine));
        Map<String, Object> parameter = db.queryForMap("SELECT * FROM SIL_PARAMETERS WHERE SIL_SYSTEM_KEY = ?", system);
        assertEquals("GRC ITResource Instance Name", parameter.get("SIL_PARAMETERS_NAME"));
        // The stored value must differ from the "GRC Server" passed in, which shows that it is not
        // kept as plain text.
        assertFalse("GRC Server".equals(parameter.get("SIL_PARAMETERS_VALUE")));
        assertTrue(sil.isSynch(system));
    }
}
