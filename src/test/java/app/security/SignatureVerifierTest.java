/*
 * Checks that SignatureVerifier accepts a Base64 SHA256withECDSA signature only when it was made
 * by the matching private key over exactly the same bytes. A fresh 256-bit EC key pair is
 * generated on every run, and the helper signs with it. Each rejected case then changes one input:
 * the message, the key or the signature text.
 */
package app.security;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    /**
     * Produces the signature in the same Base64 text form that verify is handed.
     */
    private static String sign(KeyPair keys, byte[] message) throws Exception {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(keys.getPrivate());
        signature.update(message);
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    @Test
    public void acceptsOnlyTheKeysSignatureOfTheSameMessage() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair keys = generator.generateKeyPair();
        byte[] message = "{\"version\":42}".getBytes(UTF_8);
        SignatureVerifier verifier = new SignatureVerifier(keys.getPublic());

        assertTrue(verifier.verify(message, sign(keys, message)));
        assertFalse(verifier.verify("{\"version\":43}".getBytes(UTF_8), sign(keys, message)));
        // A second pair from the same generator has a different key, so a genuine signature made
        // by the wrong key must fail.
        assertFalse(verifier.verify(message, sign(generator.generateKeyPair(), message)));
        // Signature text that cannot be checked must make verify return false rather than throw.
        assertFalse(verifier.verify(message, "%%% not base64 %%%"));
        assertFalse(verifier.verify(message, "bm90IGEgc2lnbmF0dXJl"));
    }
}
