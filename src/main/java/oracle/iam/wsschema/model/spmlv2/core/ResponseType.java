package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Base of every response of the service-provisioning schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="ResponseType")
public class ResponseType
  extends ExtensibleType
  implements Serializable
{
}
