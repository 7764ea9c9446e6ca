package oracle.iam.wsschema.model.spmlv2.core;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * How a modification applies its values to an attribute.
 */
@XmlType(name="ModificationModeType")
@XmlEnum
public enum ModificationModeType
{
  /**
   * Each name is its XML value; these are the same three names the plug-in Mode has.
   */
  ADD,
  REPLACE,
  DELETE;
}
