package co.torrafen.fiskal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Pakiranje datoteka u ZIP arhivu.
 */
public class Zip {

    /**
     * Sprema datoteke (pod njihovim imenima) u target; datoteke koje ne postoje se preskaču.
     *
     * @return target
     */
    public static File zip(List<File> files, File target) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            for (File file : files) {
                if (file == null || !file.isFile()) continue;
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    Common.copyStream(in, out);
                }
                out.closeEntry();
            }
        }
        return target;
    }
}
