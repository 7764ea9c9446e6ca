/*
 * JAXB binding of a plain list of value elements, with no locale or name; the list is its only
 * state.
 */
package oracle.iam.wsschema.model.common.pso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A multi-valued string attribute of a provisioning object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "multiValuedString", propOrder = { "value" })
public class MultiValuedString implements Serializable
{
  protected List<String> value;

  public List<String> getValue()
  {
    // Builds the list lazily, so callers always get a live, non-null list to add to.
    if (value == null)
    {
      value = new ArrayList<String>();
    }
    return value;
  }
}
