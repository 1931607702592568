package t3.task;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CronPattern {
	/**
	 * Checks the syntax of the whole list before it is split; intervals may be 1 to 99 and must
	 * not start with 0.
	 */
	private static Pattern LIST_PATTERN = Pattern.compile("^([A-Za-z0-9]+(\\-[A-Za-z0-9]+)?|\\*)(/[1-9][0-9]?)?(,([A-Za-z0-9]+(\\-[A-Za-z0-9]+)?|\\*)(/[1-9][0-9]?)?)*$");
	private static Pattern RANGE_PATTERN = Pattern.compile("^((?<from>[A-Za-z0-9]+)(\\-(?<to>[A-Za-z0-9]+))?|\\*)(/(?<interval>[1-9][0-9]?))?$");

	private final String pattern;
	private final List<Predicate<ZonedDateTime>> predicates = new ArrayList<>();

	protected CronPattern(String pattern) {
		this.pattern = pattern;

		if (pattern.isEmpty()) {
			return;
		}
		if (!LIST_PATTERN.matcher(pattern).matches()) {
			throw new IllegalArgumentException("invalid pattern: " + '"' + pattern + '"');
		}

		for (String rangeDef : pattern.split(",")) {
			Predicate<ZonedDateTime> predicate = parseRange(rangeDef);
			// evaluate once so that invalid values are reported here
			predicate.test(ZonedDateTime.now());
			predicates.add(predicate);
		}
	}

	public String getPattern() {
		return pattern;
	}

	private Predicate<ZonedDateTime> parseRange(String rangeDef) {
		Matcher matcher = RANGE_PATTERN.matcher(rangeDef);
		if (!matcher.matches()) {
			throw new IllegalArgumentException("invalid range: " + '"' + rangeDef + '"');
		}
		String from = matcher.group("from");
		String to = matcher.group("to");
		String interval = matcher.group("interval");

		Predicate<ZonedDateTime> rangePredicate;
		// from is null only for "*", which accepts every value.
		if (from == null) {
			rangePredicate = now -> true;
		} else {
			rangePredicate = rangePredicate(from, to);
		}

		Predicate<ZonedDateTime> stepPredicate;
		if (interval == null) {
			stepPredicate = now -> true;
		} else {
			stepPredicate = stepPredicate(from, interval);
		}

		return now -> rangePredicate.test(now) && stepPredicate.test(now);
	}

	protected Predicate<ZonedDateTime> rangePredicate(String from, String to) {
		if (to == null) {
			// A single value matches only on equality. Tokens are parsed on each test, which is
			// why the constructor tests every predicate once.
			return now -> currentValue(now) == parseValue(now, from);
		}
		return now -> {
			int value = currentValue(now);
			int min = parseValue(now, from);
			int max = parseValue(now, to);
			// When min exceeds max the range wraps around, so hours 22-2 match 22, 23, 0, 1 and 2.
			if (min <= max) {
				return (min <= value && value <= max);
			}
			return (min <= value || value <= max);
		};
	}

	protected Predicate<ZonedDateTime> stepPredicate(String from, String interval) {
		// Runs while the pattern is parsed, so a /interval on a subclass that does not override
		// this fails in the constructor.
		throw new IllegalArgumentException("interval is not supported");
	}

	protected abstract  int currentValue(ZonedDateTime now);

	protected abstract int parseValue(ZonedDateTime now, String value);

	public boolean matches(ZonedDateTime now) {
		return predicates.stream().anyMatch(predicate -> predicate.test(now));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		CronPattern that = (CronPattern) o;
		return pattern.equals(that.pattern);
	}

	@Override
	public int hashCode() {
		return Objects.hash(pattern);
	}
}
