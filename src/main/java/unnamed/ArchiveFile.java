package unnamed;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A zip archive on disk; hands on to zip4j's ZipFile. Call setEncoding before open.
 */
public class ArchiveFile {

    private final File file;
    private Charset charset;
    private ZipFile zipFile;

    public ArchiveFile(File file) {
        this.file = file;
    }

    /** Charset of the entry names. */
    public void setEncoding(String encoding) {
        charset = Charset.forName(encoding);
    }

    public void open() {
        zipFile = new ZipFile(file);
        if (charset != null) {
            zipFile.setCharset(charset);
        }
    }

    public boolean isValid() {
        return zipFile.isValidZipFile();
    }

    public boolean isEncrypted() throws ArchiveException {
        try {
            return zipFile.isEncrypted();
        } catch (ZipException e) {
            throw new ArchiveException(e);
        }
    }

    public void setPassword(char[] password) {
        zipFile.setPassword(password);
    }

    public List<ArchiveEntry> getEntries() throws ArchiveException {
        List<ArchiveEntry> entries = new ArrayList<>();
        try {
            for (FileHeader header : zipFile.getFileHeaders()) {
                entries.add(new ArchiveEntry(header));
            }
        } catch (ZipException e) {
            throw new ArchiveException(e);
        }
        return entries;
    }

    public void extractAll(String destDir) throws ArchiveException {
        try {
            zipFile.extractAll(destDir);
        } catch (ZipException e) {
            throw new ArchiveException(e);
        }
    }
}
