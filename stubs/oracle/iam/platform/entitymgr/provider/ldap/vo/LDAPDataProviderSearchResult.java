// Stand-in for the host platform's LDAPDataProviderSearchResult: the result of a directory search, with the paging cookie.
package oracle.iam.platform.entitymgr.provider.ldap.vo;

import java.util.List;

import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;

/**
 * The result of a directory search: the entities found and the cookie that reads the next page.
 */
public class LDAPDataProviderSearchResult extends DataProviderSearchResult {

    private static final long serialVersionUID = 1L;

    private byte[] cookie;

    public LDAPDataProviderSearchResult(Status status, List<DataProviderResult> resultSet, byte[] cookie) {
        super(status, resultSet);
        this.cookie = cookie;
    }

    public LDAPDataProviderSearchResult(Status status, List<DataProviderResult> resultSet, byte[] cookie,
            Exception cause) {
        this(status, resultSet, cookie);
        setReason(cause);
    }

    public byte[] getCookie() {
        return cookie;
    }
}
