package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Base of the identifiers of the schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="IdentifierType")
public class IdentifierType
  extends ExtensibleType
  implements Serializable
{
}
