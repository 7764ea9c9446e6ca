// Stand-in for oracle.rules.sdk2.dictionary.AbstractDictionaryFinder, from the business rules API (no registry serves it).
package oracle.rules.sdk2.dictionary;

/** Stand-in class; holds only the members that the project calls. */
public class AbstractDictionaryFinder {
}
