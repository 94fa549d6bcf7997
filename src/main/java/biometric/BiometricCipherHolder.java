package biometric;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/** The cipher, unlocked by biometric authentication, that encrypts stored values. */
public final class BiometricCipherHolder {
    public final Cipher cipher;

    public BiometricCipherHolder(Cipher cipher) {
        this.cipher = cipher;
    }

    public byte[] encrypt(byte[] plain) throws GeneralSecurityException {
        return cipher.doFinal(plain);
    }
}
