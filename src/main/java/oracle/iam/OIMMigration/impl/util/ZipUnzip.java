/*
 * Lists or extracts the entries of a zip file. unZip walks the entries in stream order and always
 * collects each name. When the mode set by setMode is not 0, it also hands the stream, positioned
 * at that entry, to extract, which writes the entry's bytes under the destination folder.
 */
package oracle.iam.OIMMigration.impl.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a zip package: mode 0 lists its entries; any other mode also extracts them.
 */
public class ZipUnzip {

    /**
     * Zero until setMode is called, so a new instance only lists names and leaves the destination
     * untouched.
     */
    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The names of the package's entries; outside mode 0 each is also written under the folder. */
    public ArrayList<String> unZip(String zipLocation, String destination) throws IOException {
        ArrayList<String> names = new ArrayList<String>();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipLocation));
        try {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                names.add(entry.getName());
                if (mode != 0) {
                    extract(in, entry, new File(destination));
                }
            }
        } finally {
            in.close();
        }
        return names;
    }

    private static void extract(InputStream in, ZipEntry entry, File folder) throws IOException {
        File target = new File(folder, entry.getName());
        String root = folder.getCanonicalPath();
        String path = target.getCanonicalPath();
        // The separator is added unless the root already ends in one, as a filesystem root does.
        // Without it, root /tmp/pkg would accept entry ../pkgx/a, whose canonical path /tmp/pkgx/a
        // starts with /tmp/pkg.
        String prefix = root.endsWith(File.separator) ? root : root + File.separator;
        if (!path.equals(root) && !path.startsWith(prefix)) {
            throw new IOException("Entry lies outside the destination folder: " + entry.getName());
        }
        if (entry.isDirectory()) {
            target.mkdirs();
            return;
        }
        target.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the current entry, which ends the loop before unZip
            // asks for the next entry.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
