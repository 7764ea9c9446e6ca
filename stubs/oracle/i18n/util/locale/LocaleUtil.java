// Stand-in for oracle.i18n.util.locale.LocaleUtil, from the globalization library (no registry serves it).
package oracle.i18n.util.locale;

/** Stand-in class; holds only the members that the project calls. */
public class LocaleUtil {
}
