/*
 * A serializable bean for one search row, holding the five values that the repository's search
 * rows carry under PTY_KEY, PTY_KEYWORD, PTY_VALUE, PTY_NAME and PTY_DATA_LEVEL, plus a list of
 * allowed values. Nothing in it checks or derives them.
 */
package oracle.iam.conf.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One row of a system property search: the property's key, keyword, value, name, data level and,
 * where it names a lookup, its allowed values.
 */
public class SearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so it reads 0 until set, unlike SystemProperty's String id.
     */
    private long id;

    private String ptyKeyword;

    private String ptyValue;

    private String ptyName;

    private String ptyDataLevel;

    /**
     * Held by reference as given; null until set.
     */
    private List<SystemPropertyAllowedValue> allowedValue;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPtyKeyword() {
        return ptyKeyword;
    }

    public void setPtyKeyword(String ptyKeyword) {
        this.ptyKeyword = ptyKeyword;
    }

    public String getPtyValue() {
        return ptyValue;
    }

    public void setPtyValue(String ptyValue) {
        this.ptyValue = ptyValue;
    }

    public String getPtyName() {
        return ptyName;
    }

    public void setPtyName(String ptyName) {
        this.ptyName = ptyName;
    }

    public String getPtyDataLevel() {
        return ptyDataLevel;
    }

    public void setPtyDataLevel(String ptyDataLevel) {
        this.ptyDataLevel = ptyDataLevel;
    }

    public List<SystemPropertyAllowedValue> getAllowedValue() {
        return allowedValue;
    }

    public void setAllowedValue(List<SystemPropertyAllowedValue> allowedValue) {
        this.allowedValue = allowedValue;
    }
}
