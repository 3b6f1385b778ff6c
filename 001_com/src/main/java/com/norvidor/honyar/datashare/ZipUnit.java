package com.norvidor.honyar.datashare;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Zip archives of a folder: the folder itself is the root entry, so unzipping recreates it. */
public class ZipUnit {

    public static void ZipFolder(String srcDir, String zipFile) throws Exception {
        File src = new File(srcDir);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        zip(src, src.getName(), out);
        out.close();
    }

    private static void zip(File file, String name, ZipOutputStream out) throws Exception {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            for (File child : file.listFiles()) {
                zip(child, name + "/" + child.getName(), out);
            }
        } else {
            out.putNextEntry(new ZipEntry(name));
            InputStream in = new FileInputStream(file);
            copy(in, out);
            in.close();
            out.closeEntry();
        }
    }

    public static void upZipFile(String zipFile, String destDir) throws Exception {
        ZipFile zip = new ZipFile(zipFile);
        for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
            File target = new File(destDir, entry.getName());
            if (entry.isDirectory()) {
                target.mkdirs();
            } else {
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                copy(in, out);
                out.close();
                in.close();
            }
        }
        zip.close();
    }

    public static void deleteDirectory(String dir) {
        File file = new File(dir);
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteDirectory(child.getPath());
            }
        }
        file.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
