package cn.garvitix.wanxue.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The word pack (a Content item of type 2): a zip with dict.xml at its root and img/<word>.jpg,
 * built from stubs/data/superword/ and served at fileUrl(NAME). The pictures are kept as .png;
 * the app reads <word>.jpg and Android decodes either by content.
 */
public class WordPack {
	public static final String NAME = "words_sample.zip";

	static void register() {
		ReplacementServer.file(NAME, WordPack::zip);
	}

	static byte[] zip() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				add(zip, "dict.xml", ReplacementServer.data("superword/dict.xml"));
				File[] imgs = ReplacementServer.data("superword/img").listFiles();
				java.util.Arrays.sort(imgs);
				for (File img : imgs) {
					add(zip, "img/" + img.getName().replace(".png", ".jpg"), img);
				}
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void add(ZipOutputStream zip, String name, File file) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		// the same bytes on every request, so a download resumed with Range fits together
		entry.setTime(file.lastModified());
		zip.putNextEntry(entry);
		zip.write(Files.readAllBytes(file.toPath()));
		zip.closeEntry();
	}
}
