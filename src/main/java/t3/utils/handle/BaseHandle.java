/*
 * Abstract base for handles; subclasses must supply getType.
 */
package t3.utils.handle;

public abstract class BaseHandle implements Handle {
}
