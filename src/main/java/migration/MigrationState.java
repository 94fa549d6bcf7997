package migration;

import android.content.SharedPreferences;
import android.util.Base64;

import biometric.BiometricCipherHolder;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/** The secure storage's state while its values move to biometric encryption. */
public final class MigrationState {
    public final CipherFactory cipherFactory;
    public final Map<String, Object> options;
    public BiometricCipherHolder cipherHolder;

    public MigrationState(CipherFactory cipherFactory, Map<String, Object> options) {
        this.cipherFactory = cipherFactory;
        this.options = options;
    }

    /** Encrypts each value with the holder and stores it Base64-encoded under its key, in one commit. */
    public static void encryptAll(HashMap values, SharedPreferences preferences, BiometricCipherHolder holder) throws GeneralSecurityException {
        SharedPreferences.Editor editor = preferences.edit();
        for (Object entry : values.entrySet()) {
            Map.Entry value = (Map.Entry) entry;
            byte[] encrypted = holder.encrypt(String.valueOf(value.getValue()).getBytes(StandardCharsets.UTF_8));
            editor.putString((String) value.getKey(), Base64.encodeToString(encrypted, Base64.DEFAULT));
        }
        editor.commit();
    }

    /** Builds the storage cipher from the options and the cipher that authentication unlocked. */
    public interface CipherFactory {
        BiometricCipherHolder create(Map<String, Object> options, Cipher cipher) throws Exception;
    }
}
