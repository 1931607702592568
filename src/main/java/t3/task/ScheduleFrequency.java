/*
 * Lists how often a task schedule runs; each constant carries a user-facing display label.
 */
package t3.task;

public enum ScheduleFrequency {

   DAILY("Daily"), RECURRING("Recurring"), ONCE("Once");

   final private String displayValue;

   ScheduleFrequency(final String displayValue) {
      this.displayValue = displayValue;
   }

   public String getDisplayValue() {
      return displayValue;
   }

}
