/*
 * Copies a zip archive entry by entry into a new zip file and passes each chunk of entry bytes
 * through decrypt on the way. For each byte, decrypt rotates the bits left by delta and then
 * inverts them all.
 */
package cn.garvitix.wanxue.encryption;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class FileEncryption {

	private final static int delta = 1;
	private static final int BUFFER = 1024;
    /**
     * Entry names are carried over, but other entry metadata is not copied. Both streams are
     * closed in the finally block, the output stream first.
     */
    public static void decryptZip(String zipFileName, String compressedFileName)
            throws Exception {
        ZipArchiveInputStream zipArchiveInputStream =
                new ZipArchiveInputStream(new FileInputStream(zipFileName));

        ZipArchiveOutputStream zos = null;
        try {
            zos = new ZipArchiveOutputStream(new FileOutputStream(compressedFileName));

            ZipArchiveEntry zipEntry;
            while ((zipEntry = zipArchiveInputStream.getNextZipEntry()) != null) {

                zos.putArchiveEntry(new ZipArchiveEntry(zipEntry.getName()));

                int len = 0;
                byte[] buffer = new byte[BUFFER];
                // Each pass reads at most BUFFER bytes, and only the first len bytes of the buffer
                // are written.
                while ((len = zipArchiveInputStream.read(buffer)) != -1) {
                	decrypt(buffer);
                    zos.write(buffer, 0, len);
                }

                zos.closeArchiveEntry();
            }
        } finally {
            if (zos != null) {
                zos.close();
            }
            zipArchiveInputStream.close();
        }
    }

    public static byte[] decrypt(byte[] data) throws Exception {
        // Worked example with delta 1: 0x81 (1000 0001) rotates to 0x03 (0000 0011), and XOR 255
        // then gives 0xFC. The array is changed in place and is also returned.
        for (int i = 0, len = data.length; i < len; i++) {
            data[i] = (byte)leftShift(data[i], delta);
            data[i] = (byte)(data[i] ^ 255);
        }

        return data;
    }

    private static byte leftShift(byte data, int delta) {
        // Reducing delta modulo 8 keeps the shift within one byte. With delta 0 the right shift by
        // 8 gives 0, so the value comes back unchanged.
        delta %= 8;

        // Masking with 255 maps the signed byte to 0..255, so the right shift brings in zeros
        // instead of copies of the sign bit.
        int result = data & 255;

        return (byte)((result << delta) | (result >> (8 - delta)));
    }
}
