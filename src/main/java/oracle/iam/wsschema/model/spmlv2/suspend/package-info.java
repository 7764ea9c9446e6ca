/**
 * Binds this package's elements to the suspend namespace, with qualified local elements.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:SPML:2:0:suspend", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.spmlv2.suspend;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
