/*
 * Unmarshals a reference document with JAXB, binding it directly to ReferenceType. Its elements
 * must be read from the reference capability namespace.
 */
package oracle.iam.wsschema.model.spmlv2.reference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

/**
 * A reference as the reference capability's schema writes it: its elements in the reference namespace.
 */
public class ReferenceTypeTest {

    @Test
    public void referenceReadsItsTargetAndDataFromTheReferenceNamespace() throws Exception {
        String xml = "<reference xmlns='urn:oasis:names:tc:SPML:2:0:reference' typeOfReference='owner'>"
                + "<toPsoID ID='2244' targetID='target2'/><referenceData/></reference>";
        // Passing ReferenceType.class to unmarshal binds the root element by type, so the class
        // needs no root-element mapping.
        ReferenceType reference = JAXBContext.newInstance(ReferenceType.class).createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader(xml)), ReferenceType.class).getValue();
        assertEquals("target2", reference.getToPsoID().getTargetID());
        assertNotNull(reference.getReferenceData());
    }
}
