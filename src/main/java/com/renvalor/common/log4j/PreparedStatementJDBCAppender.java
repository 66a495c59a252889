/*
 * Writes buffered log4j events to a database through one reused prepared statement instead of SQL
 * text built per event. Each event becomes six string parameters, bound in order to sqlStatement:
 * timestamp, thread, level, calling class, message with any stack trace, and logger name. The
 * connection and statement open lazily on first use. Both are dropped after a SQL failure, so the
 * next event reconnects.
 */
package com.renvalor.common.log4j;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.log4j.jdbc.JDBCAppender;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

///CLOVER:OFF
public class PreparedStatementJDBCAppender extends JDBCAppender {
	protected String sqlStatement = "";
	private PreparedStatement ps = null;
	/**
	 * execute binds exactly this many values, taken from the six-element list that getParamValue
	 * builds.
	 */
	private int paramValueSize = 6;
	/**
	 * Uses a two-digit year. FastDateFormat is thread-safe, unlike SimpleDateFormat.
	 */
	private FastDateFormat df = FastDateFormat.getInstance("yy-MM-dd HH:mm:ss");
	/**
	 * A logger name found anywhere in this text, ignoring case, is written as it is. Any other
	 * name is stored as an empty string.
	 */
	private String logNames = "";

	public void setLogNames(String logNames) {
		this.logNames = logNames;
	}

	public void setSqlStatement(String sqlStatement) {
		this.sqlStatement = sqlStatement;
	}

	public void setConnection(Connection con) {
		this.connection = con;
	}

	/**
	 * Each event is marked for removal in finally, so a failed insert drops that event instead of
	 * retrying it. After a SQLException the connection is closed and both the connection and the
	 * statement are cleared, so the next event reconnects and prepares the statement again.
	 */
	public void flushBuffer() {
		this.removes.ensureCapacity(this.buffer.size());
		Iterator<?> i = this.buffer.iterator();
		while (i.hasNext()) {
			LoggingEvent logEvent = (LoggingEvent) i.next();
			try {
				List<String> paramValue = getParamValue(logEvent);
				execute(paramValue);
			} catch (SQLException e) {
				this.errorHandler.error("Failed to excute sql", e, ErrorCode.FLUSH_FAILURE);
				try {
					if ((this.connection != null) && (!this.connection.isClosed())) {
						this.connection.close();
					}
				} catch (SQLException closeError) {
					this.errorHandler.error("Error closing connection", closeError, ErrorCode.GENERIC_FAILURE);
				}
				this.ps = null;
				this.connection = null;
			} finally {
				this.removes.add(logEvent);
			}
		}
		this.buffer.removeAll(this.removes);
		this.removes.clear();
	}

	/**
	 * Values are taken straight from the event, so no layout is needed.
	 */
	public boolean requiresLayout() {
		return false;
	}

	public void close() {
		// Buffered events are written before the statement and connection close. closed is set
		// even if closing fails.
		flushBuffer();
		try {
			if ((this.ps != null) && (!this.ps.isClosed())) {
				this.ps.close();
			}
			if ((this.connection != null) && (!this.connection.isClosed())) {
				this.connection.close();
			}
		} catch (SQLException e) {
			this.errorHandler.error("Error closing connection", e, ErrorCode.GENERIC_FAILURE);
		}
		this.closed = true;
	}

	protected Connection getConnection() throws SQLException {
		// When no JDBC driver is registered at all, a fixed driver class is loaded through the
		// base appender's setDriver before connecting.
		if (!DriverManager.getDrivers().hasMoreElements()) {
			setDriver("com.mysql.jdbc.Driver");
		}
		if (this.connection == null) {
			this.connection = DriverManager.getConnection(this.databaseURL,
					this.databaseUser, this.databasePassword);
		}
		return this.connection;
	}

	private PreparedStatement getPreparedStatement() throws SQLException {
		if (this.ps != null) {
			return this.ps;
		}
		Connection con = getConnection();
		if (StringUtils.isNotBlank(this.sqlStatement)) {
			this.ps = con.prepareStatement(this.sqlStatement);
			return this.ps;
		}
		// A blank sqlStatement ends here with a RuntimeException, which flushBuffer's SQLException
		// handler does not catch.
		throw new RuntimeException("sqlStatement is error");
	}

	private void execute(List<String> paramValue) throws SQLException {
		PreparedStatement ps = getPreparedStatement();
		for (int i = 0; i < this.paramValueSize; i++) {
			// JDBC parameters are 1-based, so list index i binds to placeholder i + 1.
			ps.setString(i + 1, paramValue.get(i));
		}
		ps.executeUpdate();
	}

	private List<String> getParamValue(LoggingEvent event) {
		List<String> paramValue = Lists.newArrayList();

		String dateStr = this.df.format(event.getTimeStamp());
		String thread = event.getThreadName();
		String level = event.getLevel().toString();
		// Asking for location information makes log4j work out the caller from a stack trace.
		String className = event.getLocationInformation().getClassName();
		String message = event.getRenderedMessage();
		String loggerName = event.getLoggerName();
		paramValue.add(dateStr);
		paramValue.add(thread);
		paramValue.add(level);
		paramValue.add(className);

		String[] throwableStrRep = event.getThrowableStrRep();
		if (throwableStrRep != null) {
			// The stack trace lines are joined with newlines and appended below the message, so
			// both fit in one parameter.
			String throwableStr = StringUtils.join(throwableStrRep, "\n");
			paramValue.add(message + "\n" + throwableStr);
		} else {
			paramValue.add(message);
		}
		// containsIgnoreCase is a substring test, so a logger named app is kept when logNames is
		// myapp. With the default empty logNames, every non-empty name is blanked.
		if (!StringUtils.containsIgnoreCase(this.logNames, loggerName)) {
			loggerName = "";
		}
		paramValue.add(loggerName);
		return paramValue;
	}
}
