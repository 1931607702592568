package t3.utils.sqlexport.mongomappings;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * A column of a mapped table and the field whose value it holds: in a child table, the element's
 * field, or null for the element itself.
 */
@Getter
@Setter
@AllArgsConstructor
public class MappingColumn {

    private String name;
    private String sqlType;
    private final String field;
}
