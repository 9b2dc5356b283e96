/*
 * Converts a hex string into bytes, decrypts them with AES using the shared aesKey, and returns
 * the plaintext as a String in the platform default charset. Errors are printed rather than
 * thrown: if no AES cipher can be obtained the method returns an empty string, and if the final
 * decryption step fails it returns an empty string.
 */
package app.joy.setnewringtones.Crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoString {
    /**
     * key() wraps this array in a new SecretKeySpec on every call, and its 16-byte length selects
     * AES-128.
     */
    public static final byte[] aesKey = new byte[16]; // placeholder, put the 16-byte AES key here

    public static String key(String encrypted) {
        int counter = 0;
        byte[] encryptedBytes = new byte[(encrypted.length() / 2)];
        // Each two hex characters become one byte, so "0aff" gives 0x0A, then 255, which byteValue
        // narrows to -1; an odd trailing character is skipped.
        for (int i = 0; i + 1 < encrypted.length(); i += 2) {
            encryptedBytes[counter] = Integer.valueOf(encrypted.substring(i, i + 2), 16).byteValue();
            counter++;
        }
        SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
        Cipher crypt;
        try {
            crypt = Cipher.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return "";
        }
        try {
            crypt.init(Cipher.DECRYPT_MODE, keySpec);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // Starts empty so that a failed doFinal still returns a String.
        byte[] decrypted = new byte[0];
        try {
            decrypted = crypt.doFinal(encryptedBytes);
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return new String(decrypted);
    }
}
