/*
 * Tells whether the JVM runs on Linux from the os.name property.
 */
package t3.utils;

public final class OsInfo {

    private OsInfo() {
    }

    public static boolean isLinux() {
        return System.getProperty("os.name").toLowerCase().contains("linux");
    }
}
