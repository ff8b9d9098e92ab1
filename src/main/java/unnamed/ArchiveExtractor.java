/*
 * Unpacks a zip archive with zip4j and returns File objects for its non-directory entries, in
 * header order. Entry names are decoded as GBK, and all of them are checked against the target
 * directory before anything is written; the short overload extracts beside the archive.
 */
package unnamed;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ArchiveExtractor {

	public static File[] extract(File zipFile, String saveDirPath, String password) throws CloneNotSupportedException, ZipException {

		ZipFile archiveFile = new ZipFile(zipFile);

		archiveFile.setCharset(Charset.forName("GBK"));

		if (!archiveFile.isValidZipFile()) {

			throw new ZipException("压缩文件不合法,可能被损坏.");

		}

		File saveDir = new File(saveDirPath);

		if (!saveDir.isDirectory()) {

			// Made only when nothing exists at the path; mkdir creates just the last path element.
			if (!saveDir.exists()) {

				saveDir.mkdir();

			}

		}

		if (archiveFile.isEncrypted()) {

			archiveFile.setPassword(password.toCharArray());

		}

		List<FileHeader> archiveEntryList = archiveFile.getFileHeaders();

		// Every name is checked first, so one entry resolving outside saveDir aborts the call
		// before any file is written.
		for (FileHeader entry : archiveEntryList) {

			if (!isInsideDir(saveDir, entry.getFileName())) {

				throw new ZipException("压缩文件包含非法路径.");

			}

		}

		archiveFile.extractAll(saveDirPath);

		List<File> fileList = new ArrayList<>();

		for (FileHeader entry : archiveEntryList) {

			if (!entry.isDirectory()) {

				fileList.add(
						new File(saveDir, entry.getFileName()));

			}

		}

		File[] result = new File[fileList.size()];

		fileList.toArray(result);

		return result;

	}

	private static boolean isInsideDir(File dir, String name) {

		try {

			String base = dir.getCanonicalPath();
			String target = new File(dir, name).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			// Canonical paths resolve ".." and links, and the trailing separator keeps /out2 from
			// matching /out; with dir /out, "../etc/x" resolves to /etc/x and fails.
			return target.equals(base) || target.startsWith(prefix);

		} catch (IOException e) {

			return false;

		}

	}

	public static File[] extract(String zipFilePath, String password) throws CloneNotSupportedException, ZipException {

		File zipFile = new File(zipFilePath);

		return extract(zipFile, zipFile.getAbsoluteFile().getParentFile().getAbsolutePath(), password);

	}

}
