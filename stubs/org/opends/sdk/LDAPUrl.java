// Stand-in for org.opends.sdk.LDAPUrl, from the directory SDK (no registry serves it).
package org.opends.sdk;

/** Stand-in class; holds only the members that the project calls. */
public class LDAPUrl {
}
