// Stand-in for the host platform's Base64 codec (oracle.iam.platform.utils.Base64).
package oracle.iam.platform.utils;

/**
 * Base64 text of bytes, with or without line breaks.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encodeToString(byte[] bytes, boolean lineSeparators) {
        return lineSeparators ? java.util.Base64.getMimeEncoder().encodeToString(bytes)
            : java.util.Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
