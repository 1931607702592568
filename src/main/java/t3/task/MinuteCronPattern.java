package t3.task;

import java.time.ZonedDateTime;
import java.util.function.Predicate;

public class MinuteCronPattern extends CronPattern {

	public MinuteCronPattern(String pattern) {
		super(pattern);
	}

	@Override
	public Predicate<ZonedDateTime> stepPredicate(String from, String interval) {
		int base = from != null ? parseMinute(from) : 0;
		int step = Integer.valueOf(interval);
		return now -> (60 + currentValue(now) - base) % 60 % step == 0;
	}

	@Override
	protected int currentValue(ZonedDateTime now) {
		return now.getMinute();
	}

	@Override
	protected int parseValue(ZonedDateTime now, String value) {
		return parseMinute(value);
	}

	private int parseMinute(String value) {
		int valueAsInt;
		try {
			valueAsInt = Integer.valueOf(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("invalid minute: " + '"' + value + '"');
		}
		// Minutes outside 0 to 59 fail in the constructor, because that evaluates every item once.
		if (valueAsInt < 0 || valueAsInt > 59) {
			throw new IllegalArgumentException("invalid minute: " + '"' + value + '"');
		}
		return valueAsInt;
	}
}
