/*
 * Matches events whose logger name exactly equals one of the configured comma-separated names.
 * Until names are set, nothing matches.
 */
package com.renvalor.common.log4j;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.spi.LoggingEvent;

///CLOVER:OFF
public class LoggerNameFilter extends BaseFilter {
	private Set<String> loggerNames = Collections.emptySet();

	public void setNames(String value) {
		String[] nameArray = StringUtils.split(value, ',');
		// A single name is compared directly. No names or several names go through a hash set, so
		// an empty value matches nothing.
		if (nameArray.length != 1) {
			loggerNames = Sets.newHashSet(nameArray);
			loggerNamePredicate = multiNamePredicate;
			return;
		}
		loggerName = nameArray[0];
		loggerNamePredicate = oneNamePredicate;
	}

	private String loggerName;

	/**
	 * The predicates read the fields on every call, so a later setNames call takes effect without
	 * rebuilding them.
	 */
	private Predicate<String> oneNamePredicate = new Predicate<String>() {
		@Override
		public boolean apply(String input) {
			return StringUtils.equals(input, loggerName);
		}
	};

	private Predicate<String> multiNamePredicate = new Predicate<String>() {
		@Override
		public boolean apply(String input) {
			return loggerNames.contains(input);
		}
	};
	private Predicate<String> loggerNamePredicate = Predicates.alwaysFalse();

	@Override
	protected boolean doDecide(LoggingEvent event) {
		return loggerNamePredicate.apply(event.getLoggerName());
	}
}
