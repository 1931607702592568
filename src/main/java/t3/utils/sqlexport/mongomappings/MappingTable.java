package t3.utils.sqlexport.mongomappings;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * A mapped table; its rows are the elements of its array field, or for the root table (field null)
 * the documents.
 */
@Getter
@Setter
@AllArgsConstructor
public class MappingTable {

    private String name;
    private final String field;
    private final List<MappingColumn> columns;
}
