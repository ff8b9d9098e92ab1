/*
 * Guesses a text file's encoding and returns an index into four parallel tables: display name,
 * charset name, BOM length and BOM bytes. A byte-order mark wins when present; otherwise the whole
 * file is checked as UTF-8, and GBK ("ANSI") is the fallback. The tables must keep the same order
 * and length, since one index reads all of them; UTF-8 appears twice, as index 1 without a BOM and
 * index 2 with one.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextEncodingDetector {

    public static byte[] UTF8_BOM = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
    public static byte[] UTF16LE_BOM = new byte[]{(byte) 0xFF, (byte) 0xFE};
    public static byte[] UTF16BE_BOM = new byte[]{(byte) 0xFE, (byte) 0xFF};
    public static byte[] UTF32LE_BOM = new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) 0x00, (byte) 0x00};
    public static byte[] UTF32BE_BOM = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0xFE, (byte) 0xFF};

    public static List<String> ENCODING_DISPLAY_NAMES = new ArrayList<>(Arrays.asList(
            "ANSI",
            "UTF-8_NO_BOM",
            "UTF-8",
            "UTF-16LE",
            "UTF-16BE",
            "UTF-32LE",
            "UTF-32BE"
    ));

    public static List<String> ENCODING_NAMES = new ArrayList<>(Arrays.asList(
            "GBK",
            "UTF-8",
            "UTF-8",
            "UTF-16LE",
            "UTF-16BE",
            "UTF-32LE",
            "UTF-32BE"
    ));

    public static List<Integer> BOM_LENGTHS = new ArrayList<>(Arrays.asList(
            0,
            0,
            3,
            2,
            2,
            4,
            4
    ));

    public static byte[][] BOM_BYTES = new byte[][]{
            new byte[0],
            new byte[0],
            UTF8_BOM,
            UTF16LE_BOM,
            UTF16BE_BOM,
            UTF32LE_BOM,
            UTF32BE_BOM
    };

    /**
     * Maps a signed byte to 0..255, e.g. (byte) 0xEF, which is -17, to 239.
     */
    public static int toUnsigned(byte b) {

        int i = b;

        return (i < 0 ? i + 256 : i);

    }

    /**
     * Returns an index into the tables above. Returns -1 for an empty path, a missing or unreadable
     * file, or a name that does not end in ".txt" (case-sensitive, after trimming), and 0 when
     * nothing else matches.
     */
    public static int detectEncoding(String filePath) {

        if (StringUtils.isEmpty(filePath) || !FileUtils.fileExists(filePath)) {

            return -1;

        }

        if (!filePath.trim().endsWith(".txt")) {

            return -1;

        }

        long fileSize = new File(filePath).length();

        // Empty and one-byte files fall back to 0 without being read.
        if (fileSize <= 1) {

            return 0;

        }

        // The whole file is loaded into memory for the UTF-8 scan.
        byte[] content = FileUtils.readBytesAt(new File(filePath), 0, (int) fileSize, -1);
        if (content == null) {

            return -1;

        }

        // Two bytes can hold only a UTF-16 mark, and three bytes only a UTF-16 or UTF-8 one, so
        // the four-byte marks are tested only for longer files.
        if (fileSize == 2) {

            if (startsWith(content, UTF16LE_BOM)) {

                return 3;

            } else if (startsWith(content, UTF16BE_BOM)) {

                return 4;

            }

            // A file with no BOM counts as UTF-8 only if isUtf8 finds at least one multi-byte
            // sequence; pure ASCII falls through to 0.
            if (isUtf8(content)) {

                return 1;

            }

        } else if (fileSize == 3) {

            if (startsWith(content, UTF16LE_BOM)) {

                return 3;

            } else if (startsWith(content, UTF16BE_BOM)) {

                return 4;

            } else if (startsWith(content, UTF8_BOM)) {

                return 2;

            } else if (isUtf8(content)) {

                return 1;

            }

        } else {

            // Only the first four bytes are compared with the BOMs, and the first match in this
            // order wins. UTF-32LE goes before UTF-16LE, whose mark is its first two bytes.
            byte[] chunk = new byte[4];
            System.arraycopy(content, 0, chunk, 0, 4);

            if (startsWith(chunk, UTF8_BOM)) {

                return 2;

            } else if (startsWith(chunk, UTF32LE_BOM)) {

                return 5;

            } else if (startsWith(chunk, UTF16LE_BOM)) {

                return 3;

            } else if (startsWith(chunk, UTF16BE_BOM)) {

                return 4;

            } else if (startsWith(chunk, UTF32BE_BOM)) {

                return 6;

            } else if (isUtf8(content)) {

                return 1;

            }

        }

        return 0;

    }

    // Modifies the given array while counting the leading one bits of lead bytes.
    private static boolean isUtf8(byte[] b) {

        long continuation = 0;
        boolean ascii = true;
        int i = 0;

        for (; i < b.length; i++) {

            if ((toUnsigned(b[i]) & 0x80) != 0) {

                ascii = false;

            }

            if (continuation == 0) {

                if (toUnsigned(b[i]) < 0x80) {

                    continue;

                }

                // Each pass masks off the top bit and shifts left, counting leading ones: 0xE4
                // (1110 0100) counts 3 before the top bit clears.
                while (toUnsigned((byte) (b[i] & 0x80)) != 0) {

                    b[i] = (byte) (toUnsigned((byte) (b[i] & 0x7f)) << 1);
                    continuation++;

                }

                // The lead byte itself is one of the counted bits, so 0xE4 leaves 2 continuation
                // bytes; a stray 10xxxxxx lead counts 1, leaves 0 and fails.
                continuation--;

                if (continuation == 0) {

                    return false;

                }

                continue;

            } else {

                // Inside a sequence each byte must be 10xxxxxx.
                if ((toUnsigned(b[i]) & 0xC0) != 0x80) {

                    return false;

                }

            }

            continuation--;

        }

        // A sequence cut off by the end of the data fails.
        if (continuation > 0) return false;

        return !ascii;

    }

    /**
     * Compares the first prefix.length bytes, so data must be at least that long.
     */
    public static boolean startsWith(byte[] data, byte[] prefix) {

        int prelen = prefix.length;
        int matched = 0;

        for (int i = 0; i < prelen; i++) {

            if (data[i] == prefix[i]) {

                matched++;

            }

        }

        // The match count covers every prefix byte, so an empty prefix gives true.
        return matched == prelen;

    }

}
