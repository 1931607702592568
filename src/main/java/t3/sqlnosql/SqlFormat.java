package t3.sqlnosql;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The SQL dialects that exports write. Each knows how it quotes names and values and how far its
 * DROP TABLE cascades: PostgreSQL drops dependent objects when asked with CASCADE, MySQL and
 * MariaDB accept no such request.
 */
public enum SqlFormat {

    POSTGRESQL("PostgreSQL", '"', '"', false, true, "TIMESTAMP"),
    MYSQL("MySQL/MariaDB", '`', '`', false, false, "DATETIME(3)");

    private final String displayName;
    private final char quoteOpen;
    private final char quoteClose;
    private final boolean cascadeImplicit;
    private final boolean cascadeExplicit;
    private final String dateType;

    SqlFormat(final String displayName, final char quoteOpen, final char quoteClose, final boolean cascadeImplicit,
            final boolean cascadeExplicit, final String dateType) {
        this.displayName = displayName;
        this.quoteOpen = quoteOpen;
        this.quoteClose = quoteClose;
        this.cascadeImplicit = cascadeImplicit;
        this.cascadeExplicit = cascadeExplicit;
        this.dateType = dateType;
    }

    public static List<SqlFormat> availableMigrationExportFormats() {
        return Arrays.asList(values());
    }

    /**
     * The dialect of a SQL server, by its JDBC URL: MySQL and MariaDB URLs give MYSQL, any other
     * POSTGRESQL.
     */
    public static SqlFormat forJdbcUrl(final String url) {
        return url.startsWith("jdbc:mysql:") || url.startsWith("jdbc:mariadb:") ? MYSQL : POSTGRESQL;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The column type of dates: MySQL's TIMESTAMP holds only 1970 to 2038, in whole seconds. */
    public String getDateType() {
        return dateType;
    }

    /** True when every DROP TABLE drops what depends on the table. */
    public boolean isCascadeDropTableImplicitlySupported() {
        return cascadeImplicit;
    }

    /** True when DROP TABLE ... CASCADE drops what depends on the table. */
    public boolean isCascadeDropTableExplicitlySupported() {
        return cascadeExplicit;
    }

    public String quote(final String name) {
        return quoteOpen + name.replace(String.valueOf(quoteClose), "" + quoteClose + quoteClose) + quoteClose;
    }

    /**
     * A value as a SQL literal: numbers and booleans as they are, dates as UTC timestamps, anything
     * else as a string, with quotes (and for MySQL, backslashes) doubled.
     */
    public String literal(final Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        String text;
        if (value instanceof Date) {
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            text = format.format((Date) value);
        } else {
            text = value.toString();
        }
        if (this == MYSQL) {
            text = text.replace("\\", "\\\\");
        }
        return "'" + text.replace("'", "''") + "'";
    }
}
