/*
 * Checks two helpers: that taking IGNORE out of a comma-separated flag list keeps the other flags
 * in their order with one comma between them, and that patching a connector bundle with its
 * third-party jars throws an IOException instead of returning a jar when the bundle already holds
 * one of those jars.
 */
package oracle.iam.application.impl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

/**
 * The advance flags that a provisioned attribute keeps once its IGNORE flag is taken out, and a
 * connector bundle patched with its third-party jars.
 */
public class CommonUtilTest {

    @Test
    public void ignoreIsTakenOutWhereverItStandsWithItsSeparator() {
        // IGNORE stands last, then first, then in the middle, and the comma beside it goes with it
        // each time.
        assertEquals("TRUSTED", CommonUtil.generateFlagsWithoutIgnore("TRUSTED,IGNORE"));
        assertEquals("LOOKUP", CommonUtil.generateFlagsWithoutIgnore("IGNORE,LOOKUP"));
        assertEquals("LOOKUP,TRUSTED", CommonUtil.generateFlagsWithoutIgnore("LOOKUP,IGNORE,TRUSTED"));
    }

    @Test
    public void aBundlePatchThatFailsIsReportedNotReturned() throws Exception {
        Path root = Files.createTempDirectory("connectors");
        Path bundle = Files.createDirectories(root.resolve("ledger/bundle")).resolve("ledger.jar");
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(bundle), new Manifest())) {
            // The entry is left empty; what clashes is its path, lib/driver.jar, with the driver
            // jar placed under targetsystems-lib/ledger below.
            jar.putNextEntry(new JarEntry("lib/driver.jar"));
        }
        Files.write(Files.createDirectories(root.resolve("targetsystems-lib/ledger")).resolve("driver.jar"), new byte[] {1});
        try {
            BundleUploadUtil.getJarToBeUploaded(bundle.toFile(), root.resolve("ledger").toString());
            fail();
        } catch (IOException e) {
            // the bundle already holds a lib/driver.jar
        }
    }
}
