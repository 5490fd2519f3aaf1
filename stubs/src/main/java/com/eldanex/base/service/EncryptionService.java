// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES encryption with the JDK. */
public class EncryptionService {

    /** Writes IV (16 bytes) + AES/CBC ciphertext of plainText; the AES key is SHA-256(key) cut to 128 bits. */
    public static void writeEnc(OutputStream out, String plainText, String key) throws IOException, GeneralSecurityException {
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        out.write(iv);
        out.write(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
        out.flush();
    }
}
