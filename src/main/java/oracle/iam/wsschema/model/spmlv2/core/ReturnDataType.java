package oracle.iam.wsschema.model.spmlv2.core;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * How much of an object a request asks back; an absent value reads as EVERYTHING.
 */
@XmlType(name="ReturnDataType")
@XmlEnum
public enum ReturnDataType
{
  /**
   * The only value; its name is what the XML carries.
   */
  EVERYTHING;
}
