/*
 * Checks the SoD integration layer's static lookups and its table writes against a configuration
 * held in MDS and against system rows inserted with plain SQL. The class setup stores a
 * SILConfig.xml whose one topology, IdMvsSoD, names system keys 901, 902 and 903. It then drops
 * the cached config registry so the next read picks the new config up, and inserts three system
 * types and one system of each type under those keys. Only the Engine type carries registration
 * XML, and that XML sets isSynch to false. The tests resolve the topology, ask two kinds of system
 * whether they answer at once, save an asynchronous analysis row, and connect directly with a
 * plain password.
 */
package oracle.iam.grc.sod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.grc.sod.exception.SILException;
import oracle.iam.grc.sod.exception.SILTopologyException;
import oracle.iam.grc.sod.infrastructure.impl.DBOperationsTest;
import oracle.iam.grc.sod.impl.util.DatabaseOperations;
import oracle.iam.grc.sod.vo.SILTopology;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;
import oracle.iam.platform.Platform;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The SoD integration layer's service, reached as the SoD checks reach it, over systems
 * registered in its tables: topologies are validated against the registered system types, and
 * only a SoD engine says whether it answers at once.
 */
public class SoDInvocationRuntimeEngineTest {

    /**
     * Runs once for the class, and the rows it inserts are never removed.
     */
    @BeforeClass
    public static void register() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness keeps the SIL config namespace on the parsed elements that are
        // stored below.
        factory.setNamespaceAware(true);
        MDSSession session = Platform.getMDSInstance().createSession(null, null);
        session.createMetadataObject("/sil/SILConfig.xml", factory.newDocumentBuilder().parse(new InputSource(new StringReader(
            "<SIL xmlns='http://xmlns.oracle.com/oim/sil/config'><Infrastructure><SecurityImpl>"
                + "oracle.iam.grc.sod.infrastructure.impl.OIM91CryptoOperations</SecurityImpl></Infrastructure><Topologies><Topology><name>IdMvsSoD</name>"
                + "<IdmId>901</IdmId><SodId>902</SodId><SDSId>903</SDSId></Topology></Topologies></SIL>"))));
        // Commits the new object to the store before the registry is dropped and the config is
        // read again.
        session.flushChanges();
        // its settings replace those read before (the shipped ones)
        SILConfigXMLRegistry.destroyInstance();
        // The attribute values use double quotes because this string is spliced inside a
        // single-quoted SQL literal below.
        String typeXml = "<SILRegistration><SystemTypes><SystemType name=\"Engine\" isSynch=\"false\"/></SystemTypes></SILRegistration>";
        Connection con = Platform.getNonXADataSource().getConnection();
        try {
            Statement st = con.createStatement();
            st.execute("INSERT INTO SIL_SYSTEM_TYPE (SIL_SYSTEM_TYPE_KEY, SIL_SYSTEM_TYPE_NAME, SIL_SYSTEM_TYPE_INFO_XML, SIL_TYPES_KEY) VALUES "
                + "(910, 'IdM', NULL, 1), (920, 'Engine', '" + typeXml + "', 2), (930, 'Store', NULL, 3)");
            // System 901 is of type IdM (910), 902 of type Engine (920) and 903 of type Store
            // (930): the keys the topology names.
            st.execute("INSERT INTO SIL_SYSTEM (SIL_SYSTEM_KEY, SIL_SYSTEM_NAME, SIL_SYSTEM_TYPE_KEY) VALUES (901, 'a', 910), (902, 'b', 920), (903, 'c', 930)");
        } finally {
            con.close();
        }
    }

    @Test
    public void topologyNamesTheRegisteredSystemsAndTheEngineSaysHowItAnswers() throws Exception {
        // The name is asked in lower case while the config spells it IdMvsSoD, so the lookup must
        // ignore case.
        SILTopology topology = SoDInvocationRuntimeEngine.getIdsFromTopology("idmvssod");
        assertEquals(901, topology.getIdmId());
        assertEquals(902, topology.getSodId());
        assertEquals(903, topology.getSDSId());
        // 902 is the Engine system, whose type XML sets isSynch to false.
        assertFalse(SoDInvocationRuntimeEngine.isSynch(902, null));
    }

    @Test
    public void unknownTopologyAndAnIdentityStoreAskedAsEngineAreRefused() throws Exception {
        try {
            SoDInvocationRuntimeEngine.getIdsFromTopology("other");
            fail("unknown topology");
        } catch (SILTopologyException e) {
            assertTrue(e.getMessage().contains("other"));
        }
        try {
            // 901 is of type IdM, so asking it how an engine answers must be refused.
            SoDInvocationRuntimeEngine.isSynch(901, null);
            fail("identity store taken for an engine");
        } catch (SILException e) {
            assertTrue(e.getMessage().contains("Sod Engine"));
        }
    }

    @Test
    public void anAnalysisInProgressIsStoredUnderTheKeyItsSequenceGives() throws Exception {
        Map<String, String> analysis = new HashMap<String, String>();
        analysis.put("SIL_SYSTEM_KEY", "2");
        analysis.put("SIL_ASYNCH_INFO_SOD_ANL_ID", "analysis-1");
        analysis.put("SIL_ASYNCH_INFO_ANL_TYPE", "PREVENTIVE");
        // SIL_ASYNCH_INFO_KEY is left out of the map, so the stored row's key is the value
        // returned here; the read below finds the row by its analysis id.
        long key = DatabaseOperations.saveObjectToDB(analysis, "SIL_ASYNCH_INFO", null, false);
        Map<?, ?> stored = (Map<?, ?>) DatabaseOperations.findObjectsFromDB("SIL_ASYNCH_INFO",
            Collections.singletonMap("SIL_ASYNCH_INFO_SOD_ANL_ID", "analysis-1")).getRecords().get(0);
        // Record values compare as strings, so the long key is converted first.
        assertEquals(String.valueOf(key), stored.get("SIL_ASYNCH_INFO_KEY"));
    }

    @Test
    public void withSecurityOffThePlainDirectDatabasePasswordConnects() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        MDSSession session = Platform.getMDSInstance().createSession(null, null);
        // A second config under /sil/z turns security off and describes a direct database with an
        // unencrypted password.
        session.createMetadataObject("/sil/z/SILConfig.xml", factory.newDocumentBuilder().parse(new InputSource(new StringReader(
            "<SIL xmlns='http://xmlns.oracle.com/oim/sil/config'><Infrastructure><SecurityEnabled>FALSE</SecurityEnabled></Infrastructure>"
                + "<directDB><driver>org.h2.Driver</driver><url>jdbc:h2:mem:sildirect</url><username>sil</username>"
                + "<password encrypted='false'>plain</password></directDB></SIL>"))));
        session.flushChanges();
        SILConfigXMLRegistry.destroyInstance();
        // getDatabaseContext must return a Connection for that direct database, and the connection
        // is closed at once.
        try {
            ((Connection) new DBOperationsTest().getDatabaseContext(null)).close();
        } finally {
            // Removing the object, flushing and dropping the registry again leave later reads
            // without this config.
            session.deleteMetadataObject(MOReference.create("/sil/z/SILConfig.xml"));
            session.flushChanges();
            SILConfigXMLRegistry.destroyInstance();
        }
    }
}
