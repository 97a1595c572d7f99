/*
 * Encrypts strings with AES and returns Base64 text, and reverses that. Both methods derive the
 * same 128-bit key from one fixed passphrase, so text from encryptString decrypts only through
 * decryptString with that passphrase.
 */
package perform.encrypt;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PCryption {

	public static String encryptString(String strToEncrypt) throws Throwable {
		
		final byte[] key = "<SECRET_KEY>".getBytes("UTF-8");
        MessageDigest sha = MessageDigest.getInstance("SHA-512");
        // SHA-512 yields 64 bytes, and keeping the first 16 gives a 128-bit AES key; decryptString
        // must derive it in exactly the same way.
        byte[] finalKey = Arrays.copyOf(sha.digest(key),16);
        SecretKeySpec secretKey = new SecretKeySpec(finalKey, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // Plaintext bytes use the platform default charset, matching the new String call in
        // decryptString.
        byte[] cipherText = cipher.doFinal(strToEncrypt.getBytes());
        return Base64.getEncoder()
            .encodeToString(cipherText);

	}
	
	public static String decryptString(String autoKeyStore) throws Throwable {
		
		final byte[] key = "<SECRET_KEY>".getBytes("UTF-8");
        MessageDigest sha = MessageDigest.getInstance("SHA-512");
        byte[] finalKey = Arrays.copyOf(sha.digest(key),16);
        SecretKeySpec secretKey = new SecretKeySpec(finalKey, "AES");
		
        byte[] cipherText = Base64.getDecoder()
            .decode(autoKeyStore);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        
        String plainText = new String(cipher.doFinal(cipherText));
        
        return plainText;
	}

}
