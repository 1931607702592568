package t3.utils;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The data directory: ~/.t3, or the system property t3.dataDir when it is set.
 */
public final class AppPaths {

    private AppPaths() {
    }

    public static Path getDataDirectory() {
        final String dataDir = System.getProperty("t3.dataDir");
        return dataDir != null ? Paths.get(dataDir) : Paths.get(System.getProperty("user.home"), ".t3");
    }
}
