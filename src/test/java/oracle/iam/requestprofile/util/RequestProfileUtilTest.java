/*
 * Checks that RequestProfileUtil's encryptAttribute and decryptAttribute round-trip an attribute's
 * value by its type. A long or a Date comes back as the same typed value. Byte and ByteArray
 * values go to the entity field blob, which holds other bytes after encryption and the plain bytes
 * after decryption. Each test builds its attribute with the attribute helper and uses the instance
 * from getInstance.
 */
package oracle.iam.requestprofile.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import oracle.iam.requestprofile.vo.RequestProfileEntityAttribute;

import org.junit.Test;

public class RequestProfileUtilTest {

    /**
     * Sets only the type name and value; every other field is left as the constructor makes it.
     */
    private static RequestProfileEntityAttribute attribute(String type, java.io.Serializable value) {
        RequestProfileEntityAttribute attribute = new RequestProfileEntityAttribute();
        attribute.setType(type);
        attribute.setValue(value);
        return attribute;
    }

    @Test
    public void maskedValueIsStoredEncryptedAndReadBackTyped() {
        RequestProfileUtil util = RequestProfileUtil.getInstance();
        RequestProfileEntityAttribute attribute = attribute("long", Long.valueOf(1234));

        util.encryptAttribute(attribute);
        // After encryption the value is no longer the plain text "1234", so the decryption below
        // has real work to do.
        assertFalse("1234".equals(attribute.getValue()));
        util.decryptAttribute(attribute);

        assertEquals(Long.valueOf(1234), attribute.getValue());
    }

    @Test
    public void byteArrayGoesToTheBlobAndKeepsItsValue() {
        RequestProfileUtil util = RequestProfileUtil.getInstance();
        byte[] bytes = {1, 2, 3};
        RequestProfileEntityAttribute attribute = attribute("ByteArray", bytes);

        util.encryptAttribute(attribute);

        // For a ByteArray the value field keeps the original array; only the blob gets the
        // encrypted bytes, which must differ from {1, 2, 3}.
        assertArrayEquals(bytes, (byte[]) attribute.getValue());
        assertNotNull(attribute.getEntityFieldValueBlob());
        assertFalse(java.util.Arrays.equals(bytes, attribute.getEntityFieldValueBlob()));
    }

    @Test
    public void byteAndByteArrayBlobsAreDecryptedBackToTheirValues() {
        RequestProfileUtil util = RequestProfileUtil.getInstance();
        RequestProfileEntityAttribute oneByte = attribute("Byte", Byte.valueOf((byte) 7));
        RequestProfileEntityAttribute bytes = attribute("ByteArray", new byte[] {1, 2, 3});

        util.encryptAttribute(oneByte);
        util.encryptAttribute(bytes);
        util.decryptAttribute(oneByte);
        util.decryptAttribute(bytes);

        // A single Byte ends up in the blob as a one-element array, here {7}, just as a
        // ByteArray's blob ends up as its plain bytes.
        assertArrayEquals(new byte[] {7}, oneByte.getEntityFieldValueBlob());
        assertArrayEquals(new byte[] {1, 2, 3}, bytes.getEntityFieldValueBlob());
    }

    @Test
    public void maskedDateIsReadBackAsTheDateItWas() {
        RequestProfileUtil util = RequestProfileUtil.getInstance();
        // A fixed instant keeps the round trip checkable with equals, which compares the two Dates
        // by their millisecond values.
        java.util.Date date = new java.util.Date(1700000000000L);
        RequestProfileEntityAttribute attribute = attribute("Date", date);

        util.encryptAttribute(attribute);
        util.decryptAttribute(attribute);

        assertEquals(date, attribute.getValue());
    }
}
