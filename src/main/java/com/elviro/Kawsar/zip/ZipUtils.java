/*
 * Extracts a downloaded zip into a folder named by the book ID under the download path, setting a
 * password from that ID when the archive is encrypted. Before anything is written, the destination
 * and every entry path are canonicalized and checked against their parent folder. Any exception is
 * printed and swallowed, so the method returns normally either way.
 */
package com.elviro.Kawsar.zip;

import com.elviro.Kawsar.G;
import com.elviro.Kawsar.utils.Code;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ZipUtils {

    public void unzipFile(String PathName, String BookID) {
        try {
            ZipFile zipFile = new ZipFile(PathName);
            if (zipFile.isEncrypted()) {
                Code cd = new Code();
                String pass = cd.Rebase(BookID);
                zipFile.setPassword(pass);
            }
            String destPath = G.DownloadPath + "/" + BookID;
            // Canonical paths resolve ".." and links, so a BookID like "../x" lands above the base
            // and is rejected.
            File baseDir = new File(G.DownloadPath + "/").getCanonicalFile();
            File destDir = new File(destPath).getCanonicalFile();
            if (!isInside(baseDir, destDir)) {
                throw new IOException("Destination outside download folder: " + BookID);
            }
            List headers = zipFile.getFileHeaders();
            if (headers != null) {
                // All entries are checked before extractAll, so one escaping entry stops the whole
                // extraction.
                for (Object item : headers) {
                    FileHeader header = (FileHeader) item;
                    File target = new File(destDir, header.getFileName()).getCanonicalFile();
                    if (!isInside(destDir, target)) {
                        throw new IOException("Entry outside destination folder: " + header.getFileName());
                    }
                }
            }
            zipFile.extractAll(destPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isInside(File base, File target) {
        String basePath = base.getPath();
        // The trailing separator stops "/dl/book1" from matching as inside "/dl/book".
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return target.equals(base) || target.getPath().startsWith(basePath);
    }
}
