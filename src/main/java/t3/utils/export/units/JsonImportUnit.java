package t3.utils.export.units;

import java.util.Map;

/**
 * Stand-in: the engine that runs this unit is not part of this program; see {@link UnavailableUnit}.
 */
public final class JsonImportUnit extends UnavailableUnit {

    private JsonImportUnit(final Map map) {
        super(map, "JSONImportUnit");
    }

    public static JsonImportUnit fromMap(final Map map) {
        return new JsonImportUnit(map);
    }
}
