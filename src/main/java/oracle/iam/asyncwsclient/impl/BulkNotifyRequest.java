/*
 * JAXB root element bulkNotifyRequest, which wraps a list of notification requests sent together
 * by processBulkNotification.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
"notifyRequest"
})
@XmlRootElement(name = "bulkNotifyRequest")
public class BulkNotifyRequest implements Serializable
{

    @XmlElement(required = true)
    protected List<NotifyRequestType> notifyRequest;

    // Returns the live list and creates it empty on first access. There is no setter, so callers
    // fill it by adding to the returned list.
    public List<NotifyRequestType> getNotifyRequest() {
        if (notifyRequest == null) {
            notifyRequest = new ArrayList<NotifyRequestType>();
        }
        return this.notifyRequest;
    }

}
