package t3.utils.handle;

/**
 * Tags an object with its fixed type name.
 */
public interface Handle {

    String getType();
}
