/*
 * Matches events whose calling class name contains any of the configured comma-separated fragments
 * as a substring. For example, the fragment com.foo also matches com.foobar.X.
 */
package com.renvalor.common.log4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

///CLOVER:OFF
public class ClassNameFilter extends BaseFilter {

	@Override
	protected boolean doDecide(LoggingEvent event) {
		LocationInfo info = event.getLocationInformation();
		// Without location information, or with an empty class name, the event does not match.
		return info != null && isMatch(info.getClassName());
	}

	private boolean isMatch(String className) {
		if (StringUtils.isEmpty(className)) {
			return false;
		}
		for (String name : names) {
			if (StringUtils.indexOf(className, name) != -1) {
				return true;
			}
		}
		return false;
	}

	public void setClassNames(String value) {
		names = StringUtils.split(value, ',');
	}

	private String[] names;
}
