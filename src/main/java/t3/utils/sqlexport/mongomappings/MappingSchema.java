package t3.utils.sqlexport.mongomappings;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The tables of a mapping, the root table first.
 */
@Getter
@AllArgsConstructor
public class MappingSchema {

    private final List<MappingTable> tables;
}
