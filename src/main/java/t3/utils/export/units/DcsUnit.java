package t3.utils.export.units;

import java.util.Map;

/**
 * Stand-in: the engine that runs this unit is not part of this program; see {@link UnavailableUnit}.
 */
public final class DcsUnit extends UnavailableUnit {

    private DcsUnit(final Map map) {
        super(map, "DCSUnit");
    }

    public static DcsUnit fromMap(final Map map) {
        return new DcsUnit(map);
    }
}
