package cn.garvitix.wanxue.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The sample e-book: the XHTML chapters of stubs/data/reader, zipped with every entry's bytes
 * encrypted the way encryption.FileEncryption.decryptZip takes them back (a byte b is stored as
 * (b ^ 0xFF) rotated right by one bit). Served as fileUrl(NAME).
 */
public class SampleBook {
	public static final String NAME = "sample.ssr";

	static void register() {
		ReplacementServer.file(NAME, SampleBook::bytes);
	}

	public static String url() {
		return ReplacementServer.fileUrl(NAME);
	}

	public static byte[] bytes() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				File[] chapters = ReplacementServer.data("reader").listFiles((dir, name) -> name.endsWith(".xhtml"));
				Arrays.sort(chapters);
				for (File chapter : chapters) {
					zip.putNextEntry(new ZipEntry(chapter.getName()));
					byte[] data = Files.readAllBytes(chapter.toPath());
					for (int i = 0; i < data.length; i++) {
						int b = (data[i] ^ 0xFF) & 0xFF;
						data[i] = (byte) ((b >>> 1) | (b << 7));
					}
					zip.write(data);
					zip.closeEntry();
				}
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
