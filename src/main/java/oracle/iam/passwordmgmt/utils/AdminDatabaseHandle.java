package oracle.iam.passwordmgmt.utils;

import com.thortech.xl.dataobj.tcDataBase;

/**
 * A handle on the database for work done with no user signed in (anonymous callers, such as
 * self-registration), on behalf of the administrator.
 */
public class AdminDatabaseHandle extends tcDataBase {
}
