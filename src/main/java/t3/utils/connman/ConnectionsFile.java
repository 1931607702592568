package t3.utils.connman;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;

/**
 * The connections file, connections.txt in the data directory. Each line is "uuid | name | uri";
 * mongodb:// URIs are MongoDB connections and jdbc: URIs SQL server connections. Blank lines and
 * lines starting with # are skipped.
 */
final class ConnectionsFile {

    private ConnectionsFile() {
    }

    /**
     * Returns the entries whose URI starts with the prefix, each as {uuid, name, uri}.
     */
    static List<Object[]> read(final String uriPrefix) {
        final Path file = AppPaths.getDataDirectory().resolve("connections.txt");
        final List<Object[]> entries = new ArrayList<>();
        if (!Files.exists(file)) {
            Logger.info("Connections file does not exist: " + file);
            return entries;
        }
        try {
            for (String line : Files.readAllLines(file)) {
                final String[] fields = line.trim().split("\\s*\\|\\s*", 3);
                if (fields.length == 3 && !line.trim().startsWith("#") && fields[2].startsWith(uriPrefix)) {
                    entries.add(new Object[] { UUID.fromString(fields[0]), fields[1], fields[2] });
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            Logger.error(e, "Failed to read connections from " + file);
        }
        return entries;
    }
}
