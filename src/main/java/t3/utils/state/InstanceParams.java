package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters that a view is created with and found by.
 */
public class InstanceParams {

    private final Map<String, Object> params = new HashMap<>();

    public InstanceParams(final String name, final Object value) {
        params.put(name, value);
    }

    public Object get(final String name) {
        return params.get(name);
    }
}
