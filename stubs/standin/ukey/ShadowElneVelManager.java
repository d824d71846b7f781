// Stands in for the Bluetooth UKey (and the key vendor's SDK commands) behind
// com.elnevel.manager.ElneVelManager: under Robolectric this shadow answers the manager's two key
// commands as the key does. Each key (by serial number) holds its PIN (the factory PIN) with
// MAX_TRIES tries, and an EC key pair (P-256) made on first use. A right PIN resets the tries; a
// wrong one counts them down, and at 0 the key is locked (even the right PIN fails). Signing signs
// the given digest bytes as they are (NONEwithECDSA, DER).
package standin.ukey;

import com.elnevel.manager.ElneVelManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(ElneVelManager.class)
public class ShadowElneVelManager {

    public static final String FACTORY_PIN = "123456";
    public static final int MAX_TRIES = 5;
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    /** The key with this serial number. */
    public static Key key(String sn) {
        return KEYS.computeIfAbsent(sn, Key::new);
    }

    @Implementation
    protected boolean keyVerifyPin(String sn, String pin, int[] retryCount) {
        Key key = key(sn);
        synchronized (key) {
            boolean right = key.triesLeft > 0 && key.pin.equals(pin);
            key.triesLeft = right ? MAX_TRIES : Math.max(0, key.triesLeft - 1);
            retryCount[0] = key.triesLeft;
            return right;
        }
    }

    @Implementation
    protected byte[] keySign(String sn, byte[] digest) {
        try {
            Signature signature = Signature.getInstance("NONEwithECDSA");
            signature.initSign(key(sn).keyPair.getPrivate());
            signature.update(digest);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Key {
        private final String pin = FACTORY_PIN;
        private int triesLeft = MAX_TRIES;
        private final KeyPair keyPair;

        private Key(String sn) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                keyPair = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        public PublicKey publicKey() {
            return keyPair.getPublic();
        }
    }
}
