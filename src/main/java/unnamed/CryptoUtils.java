package unnamed;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (FileHasher.AES_CIPHER_MODE) with a 16-character key. The UTF-8 text is padded with zero
 * bytes to whole blocks; the ciphertext travels as lower-case hex.
 */
public class CryptoUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Returns the lower-case hex ciphertext, or "" when the key or text is unusable.
     */
    public static String encrypt(String key, String text) {
        try {
            byte[] plain = text.getBytes(UTF8);
            byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
            return FileHasher.toHex(cipher(Cipher.ENCRYPT_MODE, key).doFinal(padded)).toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the text, or "" when the input is not whole blocks of hex or the key is unusable.
     */
    public static String decrypt(String key, String hex) {
        try {
            if (hex == null || hex.isEmpty() || hex.length() % 32 != 0 || !hex.matches("[0-9a-fA-F]+")) return "";
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
            int n = plain.length;
            while (n > 0 && plain[n - 1] == 0) n--;
            return new String(plain, 0, n, UTF8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher c = Cipher.getInstance(FileHasher.AES_CIPHER_MODE);
        c.init(mode, new SecretKeySpec(key.getBytes(UTF8), "AES"));
        return c;
    }
}
