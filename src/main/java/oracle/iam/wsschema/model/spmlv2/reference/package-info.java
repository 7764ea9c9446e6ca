/**
 * Elements in this package belong to the reference namespace, toPsoID and referenceData too; only
 * their types come from the core namespace.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:SPML:2:0:reference", elementFormDefault = XmlNsForm.QUALIFIED)
package oracle.iam.wsschema.model.spmlv2.reference;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
