/*
 * Response listing targets as repeated target elements. getTarget creates the list lazily and
 * returns the live instance, so callers add targets to it instead of setting it.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="ListTargetsResponseType", propOrder={"target"})
public class ListTargetsResponseType
  extends ResponseType
  implements Serializable
{
  protected List<TargetType> target;
  
  public List<TargetType> getTarget()
  {
    if (this.target == null) {
      this.target = new ArrayList();
    }
    return this.target;
  }
}
