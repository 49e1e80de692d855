/*
 * Builds a real RSA key pair in a temporary PKCS12 keystore with the JDK keytool, exports its
 * certificate as PEM, and loads the keystore with KeyStore to get reference encodings. Each test
 * compares CaUtils output with the Base64 of those encodings, expects an empty string for null or
 * empty paths, and expects bad input to raise IllegalArgumentException with a fixed message.
 * makeKeys fills the static paths and keyStore that every test reads, so it must run first.
 */
package com.briletro.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

public class CaUtilsTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static String keystorePath;
    private static String certPath;
    private static KeyStore keyStore;

    @BeforeClass
    public static void makeKeys() throws Exception {
        keystorePath = new File(folder.getRoot(), "test.p12").getPath();
        certPath = new File(folder.getRoot(), "test.cer").getPath();
        // The export below reads the alias from this keystore, so generation must come first.
        keytool("-genkeypair", "-keyalg", "RSA", "-dname", "CN=test", "-alias", "test", "-storetype", "PKCS12",
                "-keystore", keystorePath, "-storepass", "secret1");
        keytool("-exportcert", "-rfc", "-alias", "test", "-keystore", keystorePath, "-storepass", "secret1",
                "-file", certPath);
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream inputStream = new FileInputStream(keystorePath)) {
            keyStore.load(inputStream, "secret1".toCharArray());
        }
    }

    /**
     * Runs keytool from the running JDK's java.home, and a nonzero exit code fails setup at once.
     */
    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /**
     * Checks the message and that a cause is kept, so an underlying failure is wrapped rather than
     * swallowed.
     */
    private static void assertWrapped(String message, ThrowingRunnable call) {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, call);
        assertEquals(message, e.getMessage());
        assertNotNull(e.getCause());
    }

    @Test
    public void x509Key() throws Exception {
        byte[] expected = keyStore.getCertificate("test").getPublicKey().getEncoded();
        assertEquals(Base64.getEncoder().encodeToString(expected), CaUtils.getX509Key(certPath));
        assertEquals("", CaUtils.getX509Key(null));
        assertEquals("", CaUtils.getX509Key(""));
        assertWrapped("Failed to get X509 key", () -> CaUtils.getX509Key(certPath + ".missing"));
        // A keystore file is not a certificate, so parsing it must fail, not return a key.
        assertWrapped("Failed to get X509 key", () -> CaUtils.getX509Key(keystorePath));
    }

    @Test
    public void pkcs8Key() throws Exception {
        byte[] expected = keyStore.getKey("test", "secret1".toCharArray()).getEncoded();
        assertEquals(Base64.getEncoder().encodeToString(expected), CaUtils.getPKCS8Key(keystorePath, "secret1", "test"));
        assertEquals("", CaUtils.getPKCS8Key(null, "secret1", "test"));
        assertEquals("", CaUtils.getPKCS8Key("", "secret1", "test"));
        assertWrapped("Failed to get PKCS8 key", () -> CaUtils.getPKCS8Key(keystorePath, "wrong", "test"));
        assertWrapped("Failed to get PKCS8 key", () -> CaUtils.getPKCS8Key(keystorePath, "secret1", "absent"));
        // A null password must fail, unlike a null path, which returns an empty string.
        assertWrapped("Failed to get PKCS8 key", () -> CaUtils.getPKCS8Key(keystorePath, null, "test"));
        assertWrapped("Failed to get PKCS8 key", () -> CaUtils.getPKCS8Key(keystorePath + ".missing", "secret1", "test"));
    }
}
