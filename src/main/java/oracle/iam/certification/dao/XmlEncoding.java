package oracle.iam.certification.dao;

/**
 * A DAO that stores XML and knows the character encoding it uses.
 */
public interface XmlEncoding {

    /**
     * The character encoding of the XML that the DAO stores.
     */
    String getEncoding();
}
