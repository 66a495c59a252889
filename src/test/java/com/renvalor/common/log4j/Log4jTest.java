/*
 * Tests the log4j helpers: localised loggers, an extra appender configuration that comes back
 * after a reset, filters by logger or calling class, and a JDBC appender writing events to a
 * table. Every appender used is a Recorder, which stores the rendered message under its own
 * appender name in a static multimap. The multimap is cleared before each test, and assertions
 * read it by appender name.
 */
package com.renvalor.common.log4j;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.LocaleData;
import ch.qos.cal10n.MessageConveyor;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.renvalor.common.PropertiesUtil;
import com.renvalor.common.UTF8;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.RootLogger;
import org.junit.Before;
import org.junit.Test;

public class Log4jTest {
	/**
	 * Static because log4j builds Recorders by class name from properties, so no instance can be
	 * handed a list. Entries are keyed by appender name.
	 */
	private static final ListMultimap<String, String> RECORDED = ArrayListMultimap.create();

	/**
	 * The message bundle of log4j-messages, with English as its only declared locale.
	 */
	@BaseName("log4j-messages")
	@LocaleData(@ch.qos.cal10n.Locale("en"))
	public enum Messages {
		GREETING
	}

	@Before
	public void clear() {
		RECORDED.clear();
	}

	@Test
	public void localisedLoggersLogMessagesWithTheirArguments() {
		Locale defaultLocale = Locale.getDefault();
		// Pins the default locale so the enum-based logger renders English whatever the machine's
		// locale. The finally block restores it.
		Locale.setDefault(Locale.ENGLISH);
		Recorder recorder = new Recorder();
		recorder.setName("root");
		Logger.getRootLogger().addAppender(recorder);
		try {
			// GREETING with "Ann" and 3 renders as "Hello Ann, you have 3 new maps". The next line
			// does the same through an explicit conveyor.
			LoggerUtil.getLogger(Log4jTest.class, Messages.class).info(Messages.GREETING, "Ann", 3);
			LoggerUtil.getLogger(Log4jTest.class, new MessageConveyor(Locale.ENGLISH)).warn(Messages.GREETING,
					"Bob", 0);
		} finally {
			Logger.getRootLogger().removeAppender(recorder);
			Locale.setDefault(defaultLocale);
		}
		assertEquals(asList("Hello Ann, you have 3 new maps", "Hello Bob, you have 0 new maps"),
				RECORDED.get("root"));
	}

	@Test
	public void appendersAreAddedAgainWhenTheMainConfigurationIsLoadedAgain() throws IOException {
		AppenderPropertyConfigurator configurator = new AppenderPropertyConfigurator();
		configurator.setAppender(PropertiesUtil.loadFromResource("log4j-appenders.properties", UTF8.CHARSET));
		Properties main = new Properties();
		main.setProperty("log4j.rootLogger", "DEBUG, main");
		main.setProperty("log4j.appender.main", Recorder.class.getName());
		Logger logger = Logger.getLogger("map");
		try {
			logger.info("before reset");
			// Resetting removes every appender, so "while reset" reaches no Recorder at all.
			LogManager.resetConfiguration();
			logger.info("while reset");
			// Configuring the main properties brings the extra appender back. That is why "added"
			// records "after reset" as well as "before reset".
			PropertyConfigurator.configure(main);
			logger.info("after reset");
		} finally {
			// Empty appender properties, then a reset, so the extra appender does not leak into
			// later tests.
			configurator.setAppender(new Properties());
			LogManager.resetConfiguration();
		}
		assertEquals(asList("before reset", "after reset"), RECORDED.get("added"));
		assertEquals(asList("after reset"), RECORDED.get("main"));
	}

	@Test
	public void filtersAcceptOrDenyByLoggerOrClassName() throws IOException {
		// Each configured hierarchy is private, so these filters never touch the global log4j
		// configuration.
		Hierarchy hierarchy = configure("log4j-filters.properties");
		hierarchy.getLogger("map").info("map");
		hierarchy.getLogger("tile").info("tile");
		hierarchy.getLogger("data").info("data");
		// Logs from a different class, the only event the class-name filter lets through.
		Caller.log(hierarchy.getLogger("data"), "caller");
		// Shuts the private hierarchy down so its appenders are closed before the assertions.
		hierarchy.shutdown();
		assertEquals(asList("map"), RECORDED.get("oneName"));
		assertEquals(asList("data", "caller"), RECORDED.get("names"));
		assertEquals(asList("caller"), RECORDED.get("classNames"));
	}

	@Test
	public void eventsAreWrittenAsRows() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// so the appender's connection and this one see the same table.
		Connection connection = DriverManager.getConnection("jdbc:h2:mem:log;DB_CLOSE_DELAY=-1", "sa", "");
		try {
			connection.createStatement().execute("CREATE TABLE LOG_EVENT (ID INT AUTO_INCREMENT PRIMARY KEY,"
					+ " LOG_DATE VARCHAR(20), THREAD VARCHAR(100), LEVEL VARCHAR(10), CLASS VARCHAR(200),"
					+ " MESSAGE VARCHAR(10000), LOGGER VARCHAR(100))");
			Hierarchy hierarchy = configure("log4j-jdbc.properties");
			hierarchy.getLogger("audit").info("signed in");
			// Any session other than this one is the appender's own connection.
			ResultSet appenderSession = connection.createStatement().executeQuery(
					"SELECT SESSION_ID FROM INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID <> SESSION_ID()");
			assertTrue(appenderSession.next());
			// Killing that session makes the next event's write fail. The test expects that event
			// to be lost, and the following one to reach the table again.
			connection.createStatement().execute("CALL ABORT_SESSION(" + appenderSession.getInt(1) + ")");
			hierarchy.getLogger("audit").info("lost when the connection drops");
			hierarchy.getLogger("other").error("failed", new IOException("disk full"));
			hierarchy.shutdown();

			ResultSet rows = connection.createStatement().executeQuery(
					"SELECT LOG_DATE, THREAD, LEVEL, CLASS, MESSAGE, LOGGER FROM LOG_EVENT ORDER BY ID");
			assertTrue(rows.next());
			// The date is written as six two-digit fields, for example 24-05-01 13:07:42.
			assertTrue(rows.getString(1).matches("\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			assertEquals(Thread.currentThread().getName(), rows.getString(2));
			assertEquals("INFO", rows.getString(3));
			// The class column holds the class that made the logging call, not the logger name.
			assertEquals(Log4jTest.class.getName(), rows.getString(4));
			assertEquals("signed in", rows.getString(5));
			assertEquals("audit", rows.getString(6));
			assertTrue(rows.next());
			assertEquals("ERROR", rows.getString(3));
			// The message column holds the message followed by the exception's stack trace, with
			// lines joined by newlines.
			assertTrue(rows.getString(5), rows.getString(5).startsWith(
					"failed\njava.io.IOException: disk full\n\tat " + Log4jTest.class.getName()));
			// The test expects an empty logger column for this event.
			assertEquals("", rows.getString(6));
			assertFalse(rows.next());
		} finally {
			connection.close();
		}
	}

	private static Hierarchy configure(String resource) throws IOException {
		// The root logger starts at DEBUG, so the info events pass level checks and only the
		// filters decide.
		Hierarchy hierarchy = new Hierarchy(new RootLogger(Level.DEBUG));
		new PropertyConfigurator().doConfigure(PropertiesUtil.loadFromResource(resource, UTF8.CHARSET), hierarchy);
		return hierarchy;
	}

	/**
	 * A separate class to log from, so that the class-name filter can tell its events apart.
	 */
	static class Caller {
		static void log(Logger logger, String message) {
			logger.info(message);
		}
	}

	/**
	 * Public and static with a default constructor, so log4j can build it from a class name in
	 * properties.
	 */
	public static class Recorder extends AppenderSkeleton {
		@Override
		protected void append(LoggingEvent event) {
			// Records only the rendered text, which is why no layout is needed.
			RECORDED.put(getName(), event.getRenderedMessage());
		}

		@Override
		public void close() {
		}

		@Override
		public boolean requiresLayout() {
			return false;
		}
	}
}
