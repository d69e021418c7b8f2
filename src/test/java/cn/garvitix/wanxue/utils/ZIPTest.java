/*
 * Tests ZIP.zip and ZIP.unzip on archives built inside a per-test TemporaryFolder. The local
 * encrypt helper produces content bytes in the form the server stores them, so a round trip must
 * return the page bytes unchanged and the image bytes decoded back to the original. The other
 * tests check four things: an entry naming a path above the target is refused with a ZipException,
 * a null target unpacks into a folder named after the archive, an empty entry becomes a file, and
 * both unzip overloads, with or without a progress callback, close the archive. The check on open
 * handles lists /proc/self/fd, so it runs only on Linux.
 */
package cn.garvitix.wanxue.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Content packages: pages unpacked as they are, other files decrypted, no entry outside the folder. */
public class ZIPTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** what the server stores for a byte of a content file: rotr1(p ^ 0xFF) */
	private static byte[] encrypt(byte[] plain) {
		byte[] out = new byte[plain.length];
		for (int i = 0; i < plain.length; i++) {
			// The mask keeps b in 0..255, so the sign bits of a negative byte do not enter the
			// rotation.
			int b = (plain[i] ^ 0xFF) & 0xFF;
			// Rotates right by one bit, and the byte cast drops everything that b << 7 pushes
			// above bit 7. Example: plain 0x01 becomes 0xFE after the XOR, 0xFE >>> 1 is 0x7F, and
			// the low byte of 0xFE << 7 is 0x00, so the stored byte is 0x7F.
			out[i] = (byte) ((b >>> 1) | (b << 7));
		}
		return out;
	}

	@Test
	public void unzipKeepsPagesAndDecryptsOtherFiles() throws Exception {
		byte[] page = "<html><body>第一课</body></html>".getBytes(StandardCharsets.UTF_8);
		// 5000 bytes whose values vary (i * 7 wraps in the cast), so a single wrongly decoded byte
		// fails the array comparison.
		byte[] image = new byte[5000];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) (i * 7);
		}
		File pack = tmp.newFolder("lesson");
		Files.write(new File(pack, "index.htm").toPath(), page);
		new File(pack, "img").mkdir();
		Files.write(new File(pack, "img/a.png").toPath(), encrypt(image));
		String zip = tmp.getRoot() + "/lesson.zip";
		// Entries come out relative to the lesson folder, as the paths read back under out show.
		ZIP.zip(zip, "", pack.getPath());

		File out = new File(tmp.getRoot(), "out");
		ZIP.unzip(zip, out.getPath());

		assertArrayEquals(page, Files.readAllBytes(new File(out, "index.htm").toPath()));
		assertArrayEquals(image, Files.readAllBytes(new File(out, "img/a.png").toPath()));
	}

	@Test
	public void unzipRefusesEntryOutsideTargetFolder() throws Exception {
		File zip = tmp.newFile("evil.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			// "../" would resolve to the temp root, one level above out, which is where the
			// assertion looks for a stray file.
			zos.putNextEntry(new ZipEntry("../evil.htm"));
			zos.write("x".getBytes(StandardCharsets.UTF_8));
			zos.closeEntry();
		}
		File out = new File(tmp.getRoot(), "out");
		try {
			ZIP.unzip(zip.getPath(), out.getPath());
			fail("an entry outside the folder was written");
		} catch (ZipException expected) {
			assertFalse(new File(tmp.getRoot(), "evil.htm").exists());
		}
	}

	/** an archive of one entry, as the server packs it */
	private File archive(String zipName, String entry, byte[] data) throws Exception {
		File zip = tmp.newFile(zipName);
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			zos.putNextEntry(new ZipEntry(entry));
			zos.write(data);
			zos.closeEntry();
		}
		return zip;
	}

	@Test
	public void unzipWithoutTargetFolderUnpacksIntoTheArchivesName() throws Exception {
		File zip = archive("lesson.zip", "index.htm", "<html/>".getBytes(StandardCharsets.UTF_8));
		File page = new File(tmp.getRoot(), "lesson/index.htm");
		// With a null target, the test expects a folder named after the archive without ".zip",
		// next to the archive.
		ZIP.unzip(zip.getPath(), null);
		assertTrue(page.isFile());
		// Deleting the page forces the second overload to write it again instead of passing on the
		// first run's file.
		page.delete();
		ZIP.unzip(zip.getPath(), null, progress -> {});
		assertTrue(page.isFile());
	}

	@Test
	public void unzipWritesAnEmptyFileAsAFile() throws Exception {
		// A zero-length entry, which must still come out as a regular file.
		File zip = archive("notes.zip", "notes.txt", new byte[0]);
		ZIP.unzip(zip.getPath(), tmp.getRoot() + "/a");
		ZIP.unzip(zip.getPath(), tmp.getRoot() + "/b", progress -> {});
		assertTrue(new File(tmp.getRoot(), "a/notes.txt").isFile());
		assertTrue(new File(tmp.getRoot(), "b/notes.txt").isFile());
	}

	@Test
	public void unzipLeavesNoHandleOnTheArchive() throws Exception {
		File zip = archive("words.zip", "dict.xml", "<dict/>".getBytes(StandardCharsets.UTF_8));
		ZIP.unzip(zip.getPath(), tmp.getRoot() + "/a");
		assertFalse(opened(zip));
		ZIP.unzip(zip.getPath(), tmp.getRoot() + "/b", progress -> {});
		assertFalse(opened(zip));
	}

	/** whether this process holds the file open (Linux: /proc/self/fd) */
	private static boolean opened(File file) throws Exception {
		// Each entry of /proc/self/fd is a symbolic link to a file this process holds open. The
		// link target is compared with the canonical path because the link holds a resolved path.
		try (Stream<Path> fds = Files.list(new File("/proc/self/fd").toPath())) {
			return fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().equals(file.getCanonicalPath());
				} catch (Exception gone) {
					return false;
				}
			});
		}
	}
}
