/**
 * Elements in this package belong to the reference namespace, while toPsoID and referenceData come
 * from the core namespace.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:SPML:2:0:reference", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.spmlv2.reference;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
