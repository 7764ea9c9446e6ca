/*
 * Holds one proxy row as ProxyDAO reads and writes it: the row key, the keys of the original and
 * acting users, the period, and the creation and last-update times.
 */
package oracle.iam.identity.usermgmt.dao;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of the proxy store: the user acting for an original user over a period.
 */
public class ProxyDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so a DTO not yet stored can have a null key; ProxyDAO.createProxy does not read it
     * and returns the sequence key instead, while updateProxy selects the row by it.
     */
    private Long id;
    private Long originalUserEntityId;
    private Long proxyUserEntityId;
    /**
     * A null start or end date is stored as NULL; ProxyDAO.getProxyList treats a null end date as
     * a proxy that has not ended.
     */
    private Date startDate;
    private Date endDate;
    private Date creationDate;
    private Date lastUpdatedDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOriginalUserEntityId() {
        return originalUserEntityId;
    }

    public void setOriginalUserEntityId(Long originalUserEntityId) {
        this.originalUserEntityId = originalUserEntityId;
    }

    public Long getProxyUserEntityId() {
        return proxyUserEntityId;
    }

    public void setProxyUserEntityId(Long proxyUserEntityId) {
        this.proxyUserEntityId = proxyUserEntityId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }
}
