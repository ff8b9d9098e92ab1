package unnamed;

import net.lingala.zip4j.model.FileHeader;

/**
 * One entry of an ArchiveFile; hands on to zip4j's FileHeader.
 */
public class ArchiveEntry {

    private final FileHeader header;

    ArchiveEntry(FileHeader header) {
        this.header = header;
    }

    /** The entry's path inside the archive. */
    public String getName() {
        return header.getFileName();
    }

    public boolean isDirectory() {
        return header.isDirectory();
    }
}
