/*
 * Checks an ECDSA signature over SHA-256 against a fixed public key, and reports any error raised
 * during verification as a false result.
 */
package app.security;

import android.util.Base64;

import k.logging.Logger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.security.PublicKey;
import java.security.Signature;

public class SignatureVerifier {
    static {
        new Holder(null);
    }

    private final PublicKey publicKey;

    public SignatureVerifier(PublicKey publicKey) {
        Intrinsics.checkNotNullParameter(publicKey, "publicKey");
        this.publicKey = publicKey;
    }

    /**
     * The signature arrives as Base64 text and is decoded with default flags before the check.
     */
    public boolean verify(byte[] messageBytes, String signatureBytes) {
        Intrinsics.checkNotNullParameter(messageBytes, "messageBytes");
        Intrinsics.checkNotNullParameter(signatureBytes, "signatureBytes");
        boolean verification = false;
        try {
            // A fresh Signature object per call keeps concurrent calls from sharing verification
            // state.
            Signature signatureMethod = Signature.getInstance("SHA256withECDSA");
            signatureMethod.initVerify(this.publicKey);
            signatureMethod.update(messageBytes);
            verification = signatureMethod.verify(Base64.decode(signatureBytes, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return verification;
    }

    public static final class Holder {
        private Holder() {
        }

        public Holder(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
