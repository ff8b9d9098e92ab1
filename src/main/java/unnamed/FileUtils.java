/*
 * Static helpers for plain file paths: listing a directory, reading and writing bytes, creating
 * and deleting files and directory trees, and splitting path strings. Names ending in ".txt" get
 * encoding handling. getTxtIndex asks TextEncodingDetector for an index, and that index picks a
 * byte order mark to write on a fresh file in writeBytesWithHeader. The same index gives a mark
 * length to skip in readBytesAt, readBytesFromFile and readFileBytes, so their positions count
 * from the first content byte. Appends to a text file get a CRLF first unless the file already
 * ends with one. Most failures come back as false, null or an empty list with the stack trace
 * printed, but readLines throws RuntimeException.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Carriage return plus line feed: written before appended text and compared with a file's last
     * two bytes.
     */
    public static final byte[] CRLF = new byte[] {'\r', '\n'};

    /**
     * Looks only at the name, trimmed and lowercased, so "NOTES.TXT " counts as text. Any other
     * name gives -1 without touching the file, and callers read a negative index as "no mark".
     */
    public static int getTxtIndex(String file) {
        if (!file.trim().toLowerCase().endsWith(".txt")) {
            return -1;
        } else {
            return TextEncodingDetector.detectEncoding(file);
        }
    }

    /**
     * Filter 0 keeps regular files, 1 keeps directories, and any other value keeps both. Entries
     * that are neither are dropped. The listing is one level deep, and an empty, missing or
     * non-directory path gives a new empty list.
     */
    public static List<File> listFiles(String dirPath, int filter) {
        List<File> fileList = new ArrayList<File>();
        if (!dirExists(dirPath)) {
            return fileList;
        }
        File[] files = new File(dirPath).listFiles();
        // File.listFiles returns null on an I/O error even after dirExists passed.
        if (files == null) {
            return fileList;
        }
        switch (filter) {
            case 0:
                for (File file : files) {
                    if (file.isFile()) {
                        fileList.add(file);
                    }
                }
                break;
            case 1:
                for (File file : files) {
                    if (file.isDirectory()) {
                        fileList.add(file);
                    }
                }
                break;
            default:
                for (File file : files) {
                    if (file.isFile() || file.isDirectory()) {
                        fileList.add(file);
                    }
                }
        }
        return fileList;
    }

    // Appending to a .txt file that does not already end with CRLF needs a line break first.
    public static boolean shouldWriteSeparator(String file, boolean append) {
        // The suffix and append checks come first, so the file is only inspected for text appends.
        // endsWithBytes treats an empty existing file as a match, so an empty text file gets no
        // leading CRLF.
        return file.trim().toLowerCase().endsWith(".txt") && append && !endsWithBytes(file, CRLF);
    }

    /**
     * Compares the last b.length bytes with b. Example: a 5-byte file ending in CR LF is read from
     * offset 3 and matches. A missing file, a file shorter than b or a failed read counts as no
     * match.
     */
    public static boolean endsWithBytes(String file, byte[] b) {
        if (!fileExists(file)) {
            return false;
        }
        File f = new File(file);
        int l = b.length;
        if (f.length() == 0) {
            return true;
        }
        if (f.length() < l) {
            return false;
        }
        // The offset counts from the very start of the file, so no byte order mark is skipped.
        byte[] tail = readBytesAt(f, (int) (f.length() - l), l, -1);
        if (tail == null) {
            return false;
        }
        for (int i = 0; i < l; ++i) {
            if (tail[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The file and its parents are created first, so the later checks see an existing file. A bare
     * name such as "notes.txt" has no parent path, so createParentDirectory fails and nothing is
     * written. The index and the separator check run before the stream opens, because opening with
     * append false truncates the file.
     */
    public static boolean writeBytesWithHeader(String file, byte[] b, boolean append) {
        if (!FileUtils.createFileWithParents(file)) {
            return false;
        }
        int index = getTxtIndex(file);
        boolean shouldWriteSeparator = shouldWriteSeparator(file, append);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, append);
            // Only a fresh write gets the mark, since an appended file already starts with one or
            // with content.
            if (!append && index >= 0) {
                fos.write(TextEncodingDetector.BOM_BYTES[index]);
            }
            if (shouldWriteSeparator) {
                fos.write(CRLF);
            }
            fos.write(b);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.close(fos);
        }
        return true;
    }

    /**
     * @param index encoding index whose BOM length is skipped before reading, negative for none.
     * @return the bytes read, or null when the file is missing or fewer bytes could be read.
     */
    public static byte[] readBytesAt(File file, int position, int length, int index) {
        RandomAccessFile raf = null;
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        // The mark length is added to the caller's position. Example: with a 3-byte mark, position
        // 10 seeks to absolute offset 13.
        if (index >= 0) {
            position += TextEncodingDetector.BOM_LENGTHS.get(index);
        }
        byte[] result = new byte[length];
        try {
            raf = new RandomAccessFile(file, "r");
            raf.seek(position);
            // readFully throws EOFException when fewer than length bytes remain, and the catch
            // turns that into null.
            raf.readFully(result, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            IoUtils.close(raf);
        }
        return result;
    }

    /**
     * @param position , where to start read the file, measured in byte.
     * @param length   , how many bytes to read.
     */
    public static byte[] readBytesFromFile(String file, int position, int length) {
        // For a .txt name the position is relative to the content after any mark. For other names
        // getTxtIndex gives -1, so the position is absolute.
        if (StringUtils.isEmpty(file)) {
            return null;
        }
        int index = getTxtIndex(file);
        return readBytesAt(new File(file), position, length, index);
    }

    /**
     * @param type    , other values : not limited , 0 : .txt , 1 : .mms , 2 : .wav, 3: .mp3, 4: .3gp, 5 : .pdf.
     */
    public static List<String> listFileNames(String dirPath, int type) {
        List<String> fileNameList = new ArrayList<String>();
        List<File> fileList = listFiles(dirPath, 0);
        if (fileList == null) {
            return fileNameList;
        }
        String suffix;
        for (File file : fileList) {
            // Names without a dot are skipped for every type, including the unlimited ones.
            int dotIndex = file.getName().lastIndexOf('.');
            if (dotIndex == -1) {
                continue;
            }
            suffix = file.getName().substring(dotIndex).toLowerCase();
            // A type outside 0 to 5 matches no case here, so every suffix passes.
            switch (type) {
                case 0:
                    if (!suffix.equals(".txt")) {
                        continue;
                    }
                    break;
                case 1:
                    if (!suffix.equals(".mms")) {
                        continue;
                    }
                    break;
                case 2:
                    if (!suffix.equals(".wav")) {
                        continue;
                    }
                    break;
                case 3:
                    if (!suffix.equals(".mp3")) {
                        continue;
                    }
                    break;
                case 4:
                    if (!suffix.equals(".3gp")) {
                        continue;
                    }
                    break;
                case 5:
                    if (!suffix.equals(".pdf")) {
                        continue;
                    }
                    break;
            }
            String fileName;
            // Types 0 and 1 drop the extension. Types 2 to 5 keep the lowercased suffix, so
            // "Song.MP3" with type 3 gives "Song.mp3". Other types keep the name unchanged.
            switch (type) {
                case 0:
                    fileName = file.getName().substring(0, dotIndex);
                    break;
                case 1:
                    fileName = file.getName().substring(0, dotIndex);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    fileName = file.getName().substring(0, dotIndex).concat(suffix);
                    break;
                default:
                    fileName = file.getName();
                    break;

            }
            fileNameList.add(fileName);
        }
        return fileNameList;
    }

    /**
     * True only for an existing regular file, so a directory path gives false.
     */
    public static boolean fileExists(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return false;
        }
        File file = new File(fileName);
        if (file.exists() && file.isFile()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the raw bytes with no mark or separator. Parent directories are made only when
     * missing, and a path with no parent is resolved against the working directory.
     */
    public static boolean writeBytesToFile(String filePath, byte[] value, boolean append) {
        FileOutputStream fos = null;
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            fos = new FileOutputStream(filePath, append);
            fos.write(value);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.close(fos);
        }
        return true;
    }

    /**
     * True only when the path names an existing directory.
     */
    public static boolean dirExists(String dirPath) {
        if (StringUtils.isEmpty(dirPath)) {
            return false;
        }
        File dirFile = new File(dirPath);
        if (dirFile.exists() && dirFile.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An existing regular file counts as success. createNewFile returns false when something else,
     * such as a directory, holds the name. It throws when the parent is missing, which becomes
     * false here.
     */
    public static boolean createFile(String filePath) {
        // Return false directly if there is only path without name.
        if (filePath == null || filePath.trim().isEmpty()
                || filePath.endsWith(File.separator)) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return true;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The parent is the text before the last File.separator. So "a.txt" and "/a.txt" both give ""
     * and return false. The result is true when the parent already is a directory or mkdirs
     * succeeds.
     */
    public static boolean createParentDirectory(String filePath) {
        String parentDir = getParentPath(filePath);
        if (StringUtils.isEmpty(parentDir)) {
            return false;
        }
        File file = new File(parentDir);
        return file.exists() && file.isDirectory() || file.mkdirs();
    }

    /**
     * Both steps must succeed, and the file step never runs if the parent cannot be made.
     */
    public static boolean createFileWithParents(String filePath) {
        if (!createParentDirectory(filePath)) {
            return false;
        }
        return createFile(filePath);
    }


    public static byte[] readFileBytes(String filePath) {
        File file = new File(filePath);
        // The length is cast to int, so the whole file must be shorter than Integer.MAX_VALUE
        // bytes. A byte order mark is skipped, so its length is not read.
        int index = getTxtIndex(filePath);
        // Example: a 103-byte .txt file with a 3-byte mark reads 100 bytes starting at offset 3. A
        // missing file has length 0, so readBytesAt returns null.
        return readBytesAt(file, 0, (int) file.length() - (index >= 0 ? TextEncodingDetector.BOM_LENGTHS.get(index) : 0), index);
    }

    /**
     * Unlike the byte readers, this runs detection whatever the suffix. It skips the detected
     * mark's bytes, then decodes with the matching encoding name, or with the platform default
     * when the index is -1. Line terminators are stripped by readLine, and a missing file gives an
     * empty list.
     */
    public static List<String> readLines(String filePath) {
        List<String> linesList = new ArrayList<String>();
        if (!fileExists(filePath)) {
            return linesList;
        }
        File f = new File(filePath);
        FileInputStream fis = null;
        BufferedReader br = null;
        int index = TextEncodingDetector.detectEncoding(filePath);
        try {
            fis = new FileInputStream(f);
            if (index >= 0) {
                fis.skip(TextEncodingDetector.BOM_LENGTHS.get(index).intValue());
            }
            if (index == -1) {
                br = new BufferedReader(new InputStreamReader(fis));
            } else {
                br = new BufferedReader(new InputStreamReader(fis, TextEncodingDetector.ENCODING_NAMES.get(index)));
            }
            String line;
            while ((line = br.readLine()) != null) {
                linesList.add(line);
            }
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            IoUtils.close(fis);
            IoUtils.close(br);
        }
        return linesList;
    }

    /**
     * @param filePath, path of file or directory
     * @return true if everything is ok.
     */
    public static boolean deleteRecursively(String filePath) {

        // An empty path or a path that does not exist counts as already deleted.
        if (StringUtils.isEmpty(filePath)) {
            return true;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        // Something that exists but is neither a file nor a directory cannot be removed here.
        if (!file.isDirectory()) {
            return false;
        }
        // Children go first because File.delete fails on a non-empty directory. Their results are
        // ignored, and only the final delete is reported. A listing that fails leaves only that
        // delete.
        File[] children = file.listFiles();
        if (children == null) {
            return file.delete();
        }
        for (File f : children) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                deleteRecursively(f.getAbsolutePath());
            }
        }
        return file.delete();
    }

    /**
     * Returns true even when some children could not be deleted. Only an existing non-directory or
     * a failed listing gives false.
     */
    public static boolean clearDirectory(String dirPath) {
        if (StringUtils.isEmpty(dirPath)) {
            return true;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        // Empties the directory but keeps the directory itself. A listing that fails clears
        // nothing.
        File[] children = dir.listFiles();
        if (children == null) {
            return false;
        }
        for (File f : children) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                deleteRecursively(f.getAbsolutePath());
            }
        }
        return true;
    }

    /**
     * @return true if there is no such file or it was deleted, false if deleting failed.
     */
    public static boolean deleteFile(String filePath) {
        // A directory path fails fileExists, so it returns true without deleting anything.
        if (!fileExists(filePath)) {
            return true;
        }
        File f = new File(filePath);
        return f.delete();
    }

    /**
     * Strips directories and the last extension. "dir/a.tar.gz" gives "a.tar", and "dir.v2/readme"
     * gives "readme" because that dot comes before the separator. Only File.separator counts as a
     * separator, and a whitespace-only path gives "".
     */
    public static String getBaseName(String filePath) {
        filePath = filePath.trim();
        if (StringUtils.isEmpty(filePath)) {
            return filePath;
        }
        int dotIndex = filePath.lastIndexOf(".");
        int separatorIndex = filePath.lastIndexOf(File.separator);
        if (separatorIndex == -1) {
            if (dotIndex == -1) {
                return filePath;
            } else {
                return filePath.substring(0, dotIndex);
            }
        }
        if (dotIndex == -1) {
            return filePath.substring(separatorIndex + 1);
        }
        if (separatorIndex < dotIndex) {
            return filePath.substring(separatorIndex + 1, dotIndex);
        } else {
            return filePath.substring(separatorIndex + 1);
        }
    }

    /**
     * Returns the text after the last dot only when that dot follows the last separator.
     * "dir/a.tar.gz" gives "gz", while "dir.v2/readme" and "a." give "".
     */
    public static String getExtension(String filePath) {
        filePath = filePath.trim();
        if (StringUtils.isEmpty(filePath)) {
            return filePath;
        }
        int dotIndex = filePath.lastIndexOf(".");
        int separatorIndex = filePath.lastIndexOf(File.separator);
        if (dotIndex == -1) {
            return "";
        }

        if (separatorIndex >= dotIndex) {
            return "";
        } else {
            return filePath.substring(dotIndex + 1);
        }
    }

    /**
     * Get parent directory path of file or directory.
     */
    public static String getParentPath(String filePath) {
        // "dir/sub/a.txt" gives "dir/sub", "a.txt" gives "", and a trailing separator is cut, so
        // "dir/sub/" gives "dir/sub".
        filePath = filePath.trim();
        if (StringUtils.isEmpty(filePath)) {
            return filePath;
        }
        int index = filePath.lastIndexOf(File.separator);
        if (index == -1) {
            return "";
        } else {
            return filePath.substring(0, index);
        }
    }
}
