// Stand-in for oracle.i18n.util.OraLocaleInfo, from the globalization library (no registry serves it).
package oracle.i18n.util;

/** Stand-in class; holds only the members that the project calls. */
public class OraLocaleInfo {
}
