/*
 * Base type for import units, each of which can be saved as a map and described as text. create
 * maps a type name to the fromMap method of the matching unit class. When no name is given, it
 * takes the name from the map's "type" entry. copy makes a new unit by saving this one to a map
 * and rebuilding it.
 */
package t3.task;

import java.util.Map;

import t3.utils.export.units.BsonImportUnit;
import t3.utils.export.units.CollectionImportUnit;
import t3.utils.export.units.CsvImportUnit;
import t3.utils.export.units.DcsUnit;
import t3.utils.export.units.JsonImportUnit;
import t3.utils.export.units.SqlImportUnit;

public abstract class ImportUnit {

    public abstract Map toMap();

    public abstract String describe();


    public static ImportUnit create(String importUnitType,Map map) {
    	// With a null type the name comes from the map's "type" entry; if that is absent too,
    	// IllegalStateException is thrown.
    	if (importUnitType == null) {
    		importUnitType = (String) map.get("type");
    		if (importUnitType == null) {
				throw new IllegalStateException();
			}
		}

        ImportUnit importUnit;
        if (importUnitType.equals("BSONImportUnit")) {
            importUnit = BsonImportUnit.fromMap(map);
        } else  if (importUnitType.equals("CSVImportUnit")) {
            importUnit = CsvImportUnit.fromMap(map);
        } else  if (importUnitType.equals("CollectionImportUnit")) {
            importUnit = CollectionImportUnit.fromMap(map);
        } else  if (importUnitType.equals("DCSUnit")) {
            importUnit = DcsUnit.fromMap(map);
        } else  if (importUnitType.equals("JSONImportUnit")) {
            importUnit = JsonImportUnit.fromMap(map);
        } else  if (importUnitType.equals("SqlImportUnit")) {
            importUnit = SqlImportUnit.fromMap(map);
        } else {
            // An unknown type name throws IllegalStateException carrying that name.
            throw new IllegalStateException(importUnitType);
        }
        return importUnit;
	}

    public ImportUnit copy() {
        // Passes a null type, so this works only if toMap includes a "type" entry naming the unit.
        return create(null, toMap());
    }

}
