/*
 * Download helpers: UnZipFolder walks a ZipInputStream entry by entry and writes each file through
 * copyStream.
 */
package com.xm.ddz.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class XZip {

	/** Unzips every entry of the zip under outPath, folders included. */
	public static void UnZipFolder(String zipFile, String outPath) throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File out = new File(outPath, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Folder entries may be absent or come after their files, so each file makes its
				// parent folder itself.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				// The zip stream reports its end at the close of each entry, so this copies just
				// one file and leaves in open for the next entry.
				copyStream(in, os);
				os.close();
			}
		} finally {
			in.close();
		}
	}

	/** Copies the rest of in to out; closes neither. */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
