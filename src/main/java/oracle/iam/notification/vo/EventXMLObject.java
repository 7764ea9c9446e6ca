/*
 * Plain serializable holder of an event definition. Setters store the lists by reference and
 * getters return those same lists, so the caller and this object share them. Both params and
 * staticData hold NotificationAttribute nodes, and each node can nest further attributes through
 * its subtree.
 */
package oracle.iam.notification.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A notification event definition: its type, its resolver, its parameters and its static data.
 */
public class EventXMLObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String eventType;
    private String resolverName;
    /**
     * Null until set; no empty list is created by default, so readers must allow for null.
     */
    private List<NotificationAttribute> params;
    private List<NotificationAttribute> staticData;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getResolverName() {
        return resolverName;
    }

    public void setResolverName(String resolverName) {
        this.resolverName = resolverName;
    }

    public List<NotificationAttribute> getParams() {
        return params;
    }

    public void setParams(List<NotificationAttribute> params) {
        this.params = params;
    }

    public List<NotificationAttribute> getStaticData() {
        return staticData;
    }

    public void setStaticData(List<NotificationAttribute> staticData) {
        this.staticData = staticData;
    }
}
