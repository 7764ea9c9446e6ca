package oracle.iam.accesspolicy.vo;

/**
 * The row version of a stored access policy value: kept as hexadecimal text, handed back as bytes.
 */
final class RowVersion {

    private RowVersion() {
    }

    static byte[] bytes(Object rowVer) {
        // Null and byte arrays pass through unchanged; any other value is read as hexadecimal
        // text.
        if (rowVer == null || rowVer instanceof byte[]) {
            return (byte[]) rowVer;
        }
        String hex = String.valueOf(rowVer);
        // Two digits per byte: "0A1F" gives {0x0A, 0x1F}. An odd trailing digit is dropped.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The cast wraps values above 127, so "FF" gives -1. A non-hex digit throws
            // NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
