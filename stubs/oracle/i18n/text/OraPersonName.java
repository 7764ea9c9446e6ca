// Stand-in for oracle.i18n.text.OraPersonName, from the globalization library (no registry serves it).
package oracle.i18n.text;

/** Stand-in class; holds only the members that the project calls. */
public class OraPersonName {
}
