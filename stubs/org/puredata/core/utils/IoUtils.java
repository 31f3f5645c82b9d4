/*
 * Stand-in for libpd's IoUtils: extracts a zip archive's entries into a folder.
 */
package org.puredata.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class IoUtils {
	/**
	 * Returns void in this stub; libpd's version returns the list of extracted files.
	 */
	public static void extractZipResource(InputStream in, File dir, boolean overwrite)
			throws IOException {
		ZipInputStream zin = new ZipInputStream(in);
		byte[] buffer = new byte[4096];
		ZipEntry entry;
		while ((entry = zin.getNextEntry()) != null) {
			File file = new File(dir, entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
			} else if (overwrite || !file.exists()) {
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				int size;
				while ((size = zin.read(buffer)) != -1)
					out.write(buffer, 0, size);
				out.close();
			}
		}
	}
}
