// Stand-in for oracle.idm.common.ipf.util.Constants, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.util;

/** Constants of the identity and password framework. */
public class Constants {

    /** The challenge-question source of questions that the administrator defines. */
    public static final String CH_SOURCE_ADMIN = "ADMIN";
}
