/*
 * JAXB-bound, serializable container for a list of error messages, mapped to the "Errors" schema
 * type.
 */
package oracle.iam.wsschema.model.common.errormessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Errors", propOrder = {
    "errorMessage"
})
public class Errors
    implements Serializable
{

    // Marked required, so schema output treats at least the element declaration as mandatory; no
    // setter exists.
    @XmlElement(required = true)
    protected List<ErrorMessageType> errorMessage;

    
    // Creates the list on first access and returns the live list, so callers fill it by adding to
    // what this returns.
    public List<ErrorMessageType> getErrorMessage() {
        if (errorMessage == null) {
            errorMessage = new ArrayList<ErrorMessageType>();
        }
        return this.errorMessage;
    }

}
