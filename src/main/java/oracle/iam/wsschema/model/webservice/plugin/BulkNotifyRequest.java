/*
 * Root element that batches several notify requests into one message; entries are reached only
 * through the list that getNotifyRequest creates on demand and returns.
 */
package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "notifyRequest"
})
@XmlRootElement(name = "bulkNotifyRequest")
public class BulkNotifyRequest
    implements Serializable
{

    // Null until first read or until unmarshalling fills it; each entry maps to one notifyRequest
    // element, kept in list order.
    @XmlElement(required = true)
    protected List<NotifyRequestType> notifyRequest;

    /**
     * Gets the value of the notifyRequest property.
     * 
     */
    public List<NotifyRequestType> getNotifyRequest() {
        // Created on demand so the getter never returns null.
        if (notifyRequest == null) {
            notifyRequest = new ArrayList<NotifyRequestType>();
        }
        // Returns the live list; there is no setter, so all edits go through it.
        return this.notifyRequest;
    }

}
