package t3.utils.state;

import java.util.HashMap;

/**
 * A view's saved state: plain values by name, kept in the settings file.
 */
public class State extends HashMap<String, Object> {
}
