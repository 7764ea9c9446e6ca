/*
 * A mutable bean describing a named event listener: a status code, a definition string and an
 * Integer limit on events, each with a plain getter and setter.
 */
package oracle.iam.certification.vo;

import java.util.List;
import java.io.Serializable;

/**
 * EventListener.
 */
public class EventListener implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Status of a listener that does not fire. */
    public static final int STATUS_DISABLED = 0;

    /** Status of a listener that fires. */
    public static final int STATUS_ENABLED = 1;

    private String listenerName;

    /**
     * The two constants above name 0 and 1, but the setter stores any Integer, null included,
     * without checking it against them.
     */
    private Integer status;

    private String definition;

    private Integer maxEvents;

    public String getListenerName() {
        return listenerName;
    }

    public void setListenerName(String listenerName) {
        this.listenerName = listenerName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public Integer getMaxEvents() {
        return maxEvents;
    }

    public void setMaxEvents(Integer maxEvents) {
        this.maxEvents = maxEvents;
    }
}
