package t3.utils.export.units;

import java.util.HashMap;
import java.util.Map;

import t3.task.ImportUnit;

/**
 * Stand-in base for the units of task types whose engines are not part of this program: the unit
 * keeps the map it was read from and writes it back unchanged.
 */
abstract class UnavailableUnit extends ImportUnit {

    private final Map map;
    private final String type;

    UnavailableUnit(final Map map, final String type) {
        this.map = map;
        this.type = type;
    }

    @Override
    public Map toMap() {
        final Map copy = new HashMap(map);
        copy.put("type", type);
        return copy;
    }

    @Override
    public String describe() {
        return type + " (not part of this build)";
    }
}
