package t3.task;

import java.time.ZonedDateTime;
import java.util.function.Predicate;

public class HourCronPattern extends CronPattern {

	public HourCronPattern(String pattern) {
		super(pattern);
	}

	@Override
	public Predicate<ZonedDateTime> stepPredicate(String from, String interval) {
		int base = from != null ? parseHour(from) : 0;
		int step = Integer.valueOf(interval);
		return now -> (24 + currentValue(now) - base) % 24 % step == 0;
	}

	@Override
	protected int currentValue(ZonedDateTime now) {
		return now.getHour();
	}

	@Override
	protected int parseValue(ZonedDateTime now, String value) {
		return parseHour(value);
	}

	private int parseHour(String value) {
		int valueAsInt;
		try {
			valueAsInt = Integer.valueOf(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("invalid hour: " + '"' + value + '"');
		}
		// Hours outside 0 to 23 fail in the constructor, because that evaluates every item once.
		if (valueAsInt < 0 || valueAsInt > 23) {
			throw new IllegalArgumentException("invalid hour: " + '"' + value + '"');
		}
		return valueAsInt;
	}
}
