package t3.task;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Map;

public class SingularSchedule extends TaskSchedule {
    SingularSchedule(final ZoneId zone, final Map map) { super(zone); }
    public Map getParameters() { throw new UnsupportedOperationException(); }
    public String getDescription() { throw new UnsupportedOperationException(); }
    public String getSummary() { throw new UnsupportedOperationException(); }
    protected boolean matches(final ZonedDateTime t) { throw new UnsupportedOperationException(); }
}
