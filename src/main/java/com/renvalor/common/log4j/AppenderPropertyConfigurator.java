/*
 * Builds appenders from a properties set in a private log4j hierarchy and attaches them to the
 * main root logger. It also listens to the main repository's appender events. When one of its
 * appenders is removed from the main hierarchy, it drops the whole set and shuts the private
 * hierarchy down. The next foreign appender added to the main repository then rebuilds the set
 * from the stored properties.
 */
package com.renvalor.common.log4j;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.HierarchyEventListener;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RootLogger;

///CLOVER:OFF
@SuppressWarnings("CHECKSTYLE")
public class AppenderPropertyConfigurator implements HierarchyEventListener {
	private static final LoggerRepository MAIN_REPOSITORY = LogManager
			.getLoggerRepository();
	private static final Logger MAIN_LOGGER = MAIN_REPOSITORY.getRootLogger();

	public AppenderPropertyConfigurator() {
		MAIN_REPOSITORY.addHierarchyEventListener(this);
	}

	/**
	 * Keeps its own copy of the properties so they can be replayed after a removal.
	 */
	public void setAppender(Properties properties) {
		stored = new Properties();
		stored.putAll(properties);
		doAdd(stored);
	}

	private void doAdd(Properties properties) {
		needAdd = false;
		// Detaches and shuts down whatever an earlier call built before the new set is created.
		reset();
		// A fresh hierarchy with a DEBUG root keeps logger levels and other settings from these
		// properties out of the main repository. Only the private root's appenders are carried
		// over.
		repository = new Hierarchy(new RootLogger(Level.DEBUG));
		new PropertyConfigurator().doConfigure(properties, repository);
		@SuppressWarnings({ "rawtypes", "unchecked" })
		Enumeration<Appender> appenders = repository.getRootLogger()
				.getAllAppenders();
		Set<Appender> configured = Sets.newIdentityHashSet();
		while (appenders.hasMoreElements()) {
			Object element = appenders.nextElement();
			if (!(element instanceof Appender)) {
				continue;
			}
			configured.add((Appender) element);
		}
		// The set is published before attaching, so the add events fired by addAppender below find
		// their appender in it and return early instead of rebuilding.
		appenderSet = Collections.unmodifiableSet(configured);
		for (Appender appender : configured) {
			MAIN_LOGGER.addAppender(appender);
		}
	}

	private void shutdown() {
		if (repository != null) {
			Hierarchy toShutdown = repository;
			repository = null;
			toShutdown.shutdown();
		}
	}

	private void reset() {
		shutdown();
		Set<Appender> toRemove = appenderSet;
		appenderSet = Collections.emptySet();
		for (Appender appender : toRemove) {
			MAIN_LOGGER.removeAppender(appender);
		}
	}

	private Set<Appender> appenderSet = Collections.emptySet();
	private Hierarchy repository = null;
	private Properties stored;
	private boolean needAdd = true;

	/**
	 * Adds of its own appenders are ignored. Any other add rebuilds the set, but only after a
	 * removal has set needAdd and properties have been stored.
	 */
	public void addAppenderEvent(Category cat, Appender appender) {
		if (appenderSet.contains(appender)) {
			return;
		}
		if (needAdd && stored != null) {
			doAdd(stored);
		}
	}

	public void removeAppenderEvent(Category cat, Appender appender) {
		// Losing any one of its appenders counts as losing all of them. The set is emptied, the
		// private hierarchy is shut down, and needAdd arms a rebuild on the next add event.
		if (appenderSet.contains(appender)) {
			appenderSet = Collections.emptySet();
			shutdown();
			needAdd = true;
		}
	}
}
