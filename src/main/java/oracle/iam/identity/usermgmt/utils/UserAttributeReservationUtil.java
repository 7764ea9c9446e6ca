package oracle.iam.identity.usermgmt.utils;

import java.util.List;

import oracle.iam.identity.usermgmt.vo.UserAttributeReservationRecord;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * The values of user attributes that pending requests hold reserved (system property
 * XL.IsUsrAttribReservEnabled), kept as reservation records in the platform's database.
 */
public class UserAttributeReservationUtil {

    /**
     * The class has no instance fields, so one shared instance serves every caller.
     */
    private static final UserAttributeReservationUtil INSTANCE = new UserAttributeReservationUtil();

    public static UserAttributeReservationUtil getInstance() {
        return INSTANCE;
    }

    /** Whether values are reserved for pending requests (XL.IsUsrAttribReservEnabled is "true"). */
    public static boolean isUserAttributeReservationEnabled() {
        // An unset property, or any value but true in any case, means reservation is off.
        return "true".equalsIgnoreCase(Utils.getSystemProperty("XL.IsUsrAttribReservEnabled"));
    }

    /** Whether users live in a directory (LDAP data provider). */
    public static boolean isLDAPProviderEnabled() {
        return Utils.isLDAPDataProvider();
    }

    /** Whether a request holds the value of the attribute reserved (values compared ignoring case). */
    public boolean isUserAttributeValueReserved(String attributeName, String value) {
        // A null value is never reserved, and no query is run for it.
        if (value == null) {
            return false;
        }
        ExpressionBuilder builder = new ExpressionBuilder();
        // The attribute name must match exactly; only the value ignores case, so Doe and DOE
        // clash.
        Expression expression = builder.get("attributeName").equal(attributeName)
            .and(builder.get("reservedValue").equalsIgnoreCase(value));
        // One record is enough; readObject gives a match or null.
        return Platform.getToplinkSession().readObject(UserAttributeReservationRecord.class, expression) != null;
    }

    /** Whether a request holds the user name reserved, so that a generated name must not take it. */
    public boolean isUserNameReserved(String attributeName, String userName) {
        return isUserAttributeValueReserved(attributeName, userName);
    }

    /** Whether a request holds the value reserved, as the directory synchronization asks it. */
    public boolean isUserAttribValueReservedInOIM(String attributeName, String value) {
        return isUserAttributeValueReserved(attributeName, value);
    }

    /** Drops the values that the request held reserved, once it is done. */
    @SuppressWarnings("unchecked")
    public void unreserve(String requestId) {
        // The read and the deletes share one unit of work and are committed together.
        UnitOfWork uow = Platform.getToplinkSession().acquireUnitOfWork();
        List<Object> records = uow.readAllObjects(UserAttributeReservationRecord.class,
                                                  new ExpressionBuilder().get("requestId").equal(requestId));
        uow.deleteAllObjects(records);
        uow.commit();
    }
}
