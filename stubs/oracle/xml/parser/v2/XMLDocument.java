// Stand-in for oracle.xml.parser.v2.XMLDocument, from the vendor XML parser (no registry serves it).
package oracle.xml.parser.v2;

/** Stand-in class; holds only the members that the project calls. */
public class XMLDocument {
}
