/*
 * Turns a byte count into a two-decimal string in the largest 1024-step unit whose value exceeds
 * 1.
 */
package unnamed;

import java.text.DecimalFormat;

public class FileSizeFormatter {

    final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String formatSize(long bytes) {

        double kb = ((double) bytes) / 1024;
        double mb = kb / 1024;
        double gb = mb / 1024;
        double tb = gb / 1024;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String fileSizeString;
        // Each test is strictly greater than 1: 1536 gives "1.50KB", but exactly 1024 gives
        // "1024B" and 1048576 gives "1024.00KB".
        if (tb > 1) {
            fileSizeString = decimalFormat.format(tb).concat("TB");
        } else if (gb > 1) {
            fileSizeString = decimalFormat.format(gb).concat("GB");
        } else if (mb > 1) {
            fileSizeString = decimalFormat.format(mb).concat("MB");
        } else if (kb > 1) {
            fileSizeString = decimalFormat.format(kb).concat("KB");
        } else {
            fileSizeString = Long.toString(bytes).concat("B");
        }
        return fileSizeString;

    }

}
