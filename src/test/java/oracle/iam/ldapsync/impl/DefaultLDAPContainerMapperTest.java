/*
 * Stores a two-rule container-rules document in the metadata store once before any test, then asks
 * the container mapper for a user's container. The mapper is fetched from the plug-in registry on
 * each call, and the user is built from attribute name/value pairs. The tests expect three
 * outcomes: a user matching every element of the first rule gets that rule's container, with
 * $Country$ filled from the user's attributes; any other user gets the Default container; a user
 * that already has a directory DN keeps the parent of that DN.
 */
package oracle.iam.ldapsync.impl;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.ldapsync.LDAPContainerMapper;
import oracle.iam.platform.Platform;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.mds.core.MDSSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The directory container of a user, from the rules of the metadata document
 * /db/LDAPContainerRules.xml, through the mapper that the plug-in registry hands the directory sync.
 */
public class DefaultLDAPContainerMapperTest {

    @BeforeClass
    public static void rules() throws Exception {
        MDSSession session = Platform.getMDSInstance().createSession(null, null);
        session.createMetadataObject("/db/LDAPContainerRules.xml", DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader("<container-rules><user>"
                + "<rule><expression>Department=Sales, Role=Full-Time</expression><container>ou=$Country$,ou=Sales,dc=x</container></rule>"
                + "<rule><expression>Default</expression><container>ou=People,dc=x</container></rule></user></container-rules>"))));
        // Flushed here so the rules document is in place at its path before the first test asks
        // the mapper for a container.
        session.flushChanges();
    }

    private static String container(String... attributes) throws Exception {
        LDAPContainerMapper mapper = (LDAPContainerMapper) PluginFramework.getPluginRegistry().getPluginInstance(
            LDAPContainerMapper.class.getName(), DefaultLDAPContainerMapper.class.getName());
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        // Arguments are read as name, value pairs, so callers must pass an even count; an odd
        // count ends in ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < attributes.length; i += 2) {
            attrs.put(attributes[i], attributes[i + 1]);
        }
        return mapper.getUserContainerDN(attrs);
    }

    @Test
    public void aUserGoesToTheRuleWhoseElementsAllMatchElseToTheDefault() throws Exception {
        // Department and Role both match the first rule, and Country FR replaces $Country$, so the
        // result is ou=FR,ou=Sales,dc=x.
        assertEquals("ou=FR,ou=Sales,dc=x", container("Department", "Sales", "Role", "Full-Time", "Country", "FR"));
        // Part-Time breaks one element of the first rule, so the Default rule's container is
        // expected.
        assertEquals("ou=People,dc=x", container("Department", "Sales", "Role", "Part-Time"));
    }

    @Test
    public void aUserAlreadyInTheDirectoryKeepsItsContainer() throws Exception {
        // This user matches the first rule, yet its existing DN wins: the leading cn component is
        // dropped, leaving ou=Old,dc=x.
        assertEquals("ou=Old,dc=x", container("LDAP DN", "cn=jdoe,ou=Old,dc=x", "Department", "Sales", "Role", "Full-Time"));
    }
}
