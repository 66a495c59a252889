/*
 * A log4j filter base in which subclasses supply only a yes/no test, and the decision returned for
 * each outcome is configured.
 */
package com.renvalor.common.log4j;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

///CLOVER:OFF
public abstract class BaseFilter extends Filter {
	/**
	 * Holds a Filter constant such as ACCEPT, NEUTRAL or DENY. Both results default to 0, which is
	 * NEUTRAL.
	 */
	private int resultOnMatch;
	private int resultOnDismatch;

	@Override
	public final int decide(LoggingEvent event) {
		return doDecide(event) ? resultOnMatch : resultOnDismatch;
	}

	protected abstract boolean doDecide(LoggingEvent event);

	public int getResultOnMatch() {
		return resultOnMatch;
	}

	public void setResultOnMatch(int resultOnMatch) {
		this.resultOnMatch = resultOnMatch;
	}

	public int getResultOnDismatch() {
		return resultOnDismatch;
	}

	public void setResultOnDismatch(int resultOnDismatch) {
		this.resultOnDismatch = resultOnDismatch;
	}
}
