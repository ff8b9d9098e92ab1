/*
 * Computes a file's SHA-512 digest as uppercase hex, streaming it in 8 KB chunks.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHasher {

    /**
     * Transformation strings in algorithm/mode/padding form; NoPadding means input must already be
     * a whole number of cipher blocks.
     */
    public static String DES_CIPHER_MODE = "DES/ECB/NoPadding";

    public static String DESEDE_CIPHER_MODE = "DESede/ECB/NoPadding";

    public static String AES_CIPHER_MODE = "AES/ECB/NoPadding";

    static public String computeSha512(File file) {

        MessageDigest messageDigest = null;
        FileInputStream fileInputStream = null;

        try {

            messageDigest = MessageDigest.getInstance("SHA-512");
            fileInputStream = new FileInputStream(file);
            byte[] bytes = new byte[8192];
            int readBytesLength;
            // Only the bytes filled by each read are hashed.
            while ((readBytesLength = fileInputStream.read(bytes)) != -1) {

                messageDigest.update(bytes, 0, readBytesLength);

            }

            return toHex(messageDigest.digest());

        } catch (IOException e) {

        } catch (NoSuchAlgorithmException e) {

        } finally {

            try {

                if (fileInputStream != null) {

                    fileInputStream.close();

                }

            } catch (IOException e) {

            }

        }

        // Reached only after an I/O error or a missing algorithm, both swallowed; the stream is
        // still closed in finally.
        return null;

    }

    static public String toHex(byte[] bytes) {

        if (bytes == null) {

            return "";

        } else {

            StringBuffer buffer = new StringBuffer(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {

                appendHexByte(buffer, bytes[i]);

            }

            return buffer.toString();

        }

    }

    static private void appendHexByte(StringBuffer buffer, byte bt) {

        // The shift binds before the mask, and masking with 0xF drops the sign bits: 0xA5 is -91,
        // -91 >> 4 is -6, and -6 & 0xF is 10, giving "A5".
        buffer.append("0123456789ABCDEF".charAt(bt >> 4 & 0xF)).append("0123456789ABCDEF".charAt(bt & 0xF));

    }

}
