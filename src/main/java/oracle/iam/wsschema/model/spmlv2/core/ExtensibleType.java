package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Base of the schema's extensible complex types: the requests, the responses and the custom
 * types that add their own elements and attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="ExtensibleType")
@XmlSeeAlso({RequestType.class, ResponseType.class})
public class ExtensibleType
  implements Serializable
{
}
