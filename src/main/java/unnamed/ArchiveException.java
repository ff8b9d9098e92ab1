package unnamed;

/**
 * A zip archive that cannot be read or extracted.
 */
public class ArchiveException extends Exception {

    public ArchiveException(String message) {
        super(message);
    }

    public ArchiveException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
