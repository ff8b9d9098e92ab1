/*
 * Checks how FileUtils handles a text file's byte order mark: reading returns the bytes after the
 * mark, appending adds no extra line break, and a UTF-32LE mark is detected and left out of the
 * lines read. It also checks that a read the file cannot satisfy gives null and that a write onto
 * a directory gives false.
 */
package org.zalvonor.sotv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.FileUtils;
import unnamed.TextEncodingDetector;

/** The byte order marks of .txt files, and reads and writes that fail. */
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void textFilesKeepTheirByteOrderMarks() throws Exception {
        String path = new File(folder.getRoot(), "notes.txt").getPath();
        byte[] utf8 = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a', '\r', '\n'};
        Files.write(new File(path).toPath(), utf8);
        // The true flag makes this an append. The read that follows shows the mark left out of the
        // returned bytes.
        FileUtils.writeBytesWithHeader(path, "b".getBytes(StandardCharsets.US_ASCII), true);
        // The file already ends with CRLF, so the appended line gets no second break.
        assertArrayEquals("a\r\nb".getBytes(StandardCharsets.US_ASCII), FileUtils.readFileBytes(path));

        byte[] utf32le = {(byte) 0xFF, (byte) 0xFE, 0, 0, 'a', 0, 0, 0};
        Files.write(new File(path).toPath(), utf32le);
        // detectEncoding must answer 5 for the FF FE 00 00 mark, and readLines then yields the
        // single line "a" without the mark or the zero bytes.
        assertEquals(5, TextEncodingDetector.detectEncoding(path));
        assertEquals("[a]", FileUtils.readLines(path).toString());
    }

    @Test
    public void failedReadsAndWritesAreReported() throws Exception {
        File file = folder.newFile("four.bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        // With these arguments the 4-byte file cannot supply the read, and null is returned
        // instead of a short array.
        assertNull(FileUtils.readBytesAt(file, 2, 4, -1));
        File dir = folder.newFolder("taken.txt");
        // A directory named like a text file cannot be written as a file, so the write reports
        // false instead of throwing.
        assertFalse(FileUtils.writeBytesToFile(dir.getPath(), new byte[]{1}, false));
    }
}
