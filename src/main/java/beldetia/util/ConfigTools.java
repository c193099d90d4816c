package beldetia.util;

import beldetia.formats.MolImporter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ConfigTools {

    /**
     * @param structure a file name (relative to dir, when dir is not null), or else the molecule itself
     * @param type the format, or null to recognise it
     */
    public static MolImporter getQueryMolImporter(String structure, String type, String dir) throws IOException {
        File file = new File(structure);
        if (dir != null && !file.isAbsolute()) {
            file = new File(dir, structure);
        }
        InputStream in = file.isFile() ? new FileInputStream(file)
                : new ByteArrayInputStream(structure.getBytes(StandardCharsets.UTF_8));
        try (in) {
            return new MolImporter(in, type);
        }
    }
}
