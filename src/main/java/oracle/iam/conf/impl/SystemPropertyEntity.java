/*
 * Represents a system property as a platform entity of type "PTY". Keyword, value, login-required
 * flag, row version and data level are stored as named attributes through the inherited
 * getAttribute and setAttribute methods. The service builds one of these, fills it through the
 * setters, and hands it to the entity manager to be created or modified.
 */
package oracle.iam.conf.impl;

import java.io.Serializable;

import oracle.iam.platform.entitymgr.vo.AbstractFixedEntity;

public class SystemPropertyEntity extends AbstractFixedEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Must stay equal to the "PTY" type string that the service passes when it fetches or deletes
	 * these entities.
	 */
	public String getEntityType() {
		return "PTY";
	}

	public SystemPropertyEntity() {
	}

	public SystemPropertyEntity(String entityId, boolean childEntity) {
		super(entityId, childEntity);
	}

	public String getKeyword() {
		return (String) getAttribute(SystemPropertyEntityConstants.PTY_KEYWORD);
	}

	public void setKeyword(String keyword) {
		setAttribute(SystemPropertyEntityConstants.PTY_KEYWORD, keyword);
	}

	public String getValue() {
		return (String) getAttribute(SystemPropertyEntityConstants.PTY_VALUE);
	}

	public void setValue(String value) {
		setAttribute(SystemPropertyEntityConstants.PTY_VALUE, value);
	}

	public String getLoginrequired() {
		return (String) getAttribute(SystemPropertyEntityConstants.PTY_LOGIN_REQUIRED);
	}

	public void setLoginrequired(String loginrequired) {
		setAttribute(SystemPropertyEntityConstants.PTY_LOGIN_REQUIRED, loginrequired);
	}

	public String getRowver() {
		return (String) getAttribute(SystemPropertyEntityConstants.PTY_ROWVER);
	}

	public void setRowver(String rowver) {
		setAttribute(SystemPropertyEntityConstants.PTY_ROWVER, rowver);
	}

	/**
	 * The service sets this only to null or to an integer from 0 to 3, parsed from the property's
	 * string level.
	 */
	public Integer getDataLevel() {
		return (Integer) getAttribute(SystemPropertyEntityConstants.PTY_DATA_LEVEL);
	}

	public void setDataLevel(Integer dataLevel) {
		setAttribute(SystemPropertyEntityConstants.PTY_DATA_LEVEL, dataLevel);
	}
}
