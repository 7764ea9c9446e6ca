package oracle.iam.wsschema.model.common.pso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The telephone numbers of one kind (fax, home, mobile, pager, work) of an identity.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "telephoneNumbers", propOrder = { "number" })
public class TelephoneNumbers implements Serializable
{
  protected List<String> number;

  // Creates the list on first call, so this never returns null; there is no setter, and callers
  // add numbers to the returned list, which is the field itself.
  public List<String> getNumber()
  {
    if (number == null)
    {
      number = new ArrayList<String>();
    }
    return number;
  }
}
