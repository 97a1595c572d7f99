package com.caldadex.services.cryption.d3des;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES for the answer to the server's challenge, done with the JDK's DES cipher.
 * <br>Keys are handled as by the classic d3des code: the bits of each key byte are taken
 * lowest first, so each byte is bit-reversed before it is handed to the JDK.
 */
public class d3des
{
    public d3des()
    {}

    /**
     * Makes the 8 byte DES key from a NUL terminated string (the challenge): its bytes up to
     * the NUL are folded into the key by XOR, byte i into key byte i mod 8.
     */
    public byte[] des_makekey(byte[] str)
    {
        byte[] key = new byte[8];
        // Stops at the first NUL or at the end of the array. From the ninth byte on it wraps
        // round: for "abcdefghi", key[0] is 'a' ^ 'i'.
        for (int i = 0; i < str.length && str[i] != 0; i++)
            key[i % 8] ^= str[i];
        return key;
    }

    /**
     * Encrypts msg with key in ECB mode; msg is padded with NULs to a multiple of 8 bytes.
     */
    public byte[] encrypt_msg(byte[] key, byte[] msg)
    {
        // Rounds up to whole 8 byte blocks: 13 bytes give 16, 8 stay 8, 0 give 0. The new array
        // starts zero filled, so the tail past msg is NULs.
        byte[] in = new byte[(msg.length + 7) / 8 * 8];
        System.arraycopy(msg, 0, in, 0, msg.length);
        byte[] k = new byte[8];
        for (int i = 0; i < 8; i++)
            k[i] = (byte) (Integer.reverse(key[i] & 0xff) >>> 24);
        try {
            Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"));
            return c.doFinal(in);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException("DES not available: " + e);
        }
    }
}
