/*
 * Unchecked exception that carries only a message.
 */
package t3.task;

public class TaskException extends RuntimeException {

   public TaskException(final String message) {
      super(message);
   }

}
