// Stand-in for the licensing library's preference obfuscator (the real library is not part of this project).
// A plain reversible encoding of stored values: XOR with a key derived from salt, package, device and
// preference key, then Base64.
package com.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class e {
    private final byte[] salt;
    private final String packageName;
    private final String deviceId;

    public e(byte[] salt, String packageName, String deviceId) {
        this.salt = salt == null ? new byte[0] : salt.clone();
        this.packageName = String.valueOf(packageName);
        this.deviceId = String.valueOf(deviceId);
    }

    /** Obfuscates value for the preference key. */
    public String a(String value, String key) {
        if (value == null) {
            return null;
        }
        byte[] plain = (key + "\n" + value).getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(xor(plain, key), Base64.NO_WRAP);
    }

    /** Reverses a(); null when the input was not made by a() for this key. */
    public String b(String value, String key) {
        if (value == null) {
            return null;
        }
        try {
            byte[] plain = xor(Base64.decode(value, Base64.NO_WRAP), key);
            String text = new String(plain, StandardCharsets.UTF_8);
            String prefix = key + "\n";
            return text.startsWith(prefix) ? text.substring(prefix.length()) : null;
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private byte[] xor(byte[] data, String key) {
        byte[] k = keyFor(key);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }

    private byte[] keyFor(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt);
            md.update((packageName + "\n" + deviceId + "\n" + key).getBytes(StandardCharsets.UTF_8));
            return md.digest();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
