/*
 * Creates localized SLF4J loggers, and message conveyors, whose messages are keyed by an enum. The
 * text comes either from a resource manager built from the enum class or from a conveyor the
 * caller supplies.
 */
package com.renvalor.common.log4j;

import ch.qos.cal10n.IMessageConveyor;

import com.supermap.services.util.LogUtil;
import com.supermap.services.util.ResourceManager;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public final class LoggerUtil {
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static LocLogger getLogger(
            Class<?> clz,
            Class<? extends Enum<?>> resource) {
        return LogUtil.getLocLogger(clz, new ResourceManager((Class) resource));
    }

    public static LocLogger getLogger(Class<?> clz,
                                      IMessageConveyor resource) {
        // A new factory is built on each call, so the loggers share nothing but the conveyor
        // passed in.
        return new LocLoggerFactory(resource).getLocLogger(clz);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static IMessageConveyor getMessageConveyor(
            Class<? extends Enum<?>> resource) {
        return new ResourceManager((Class) resource);
    }

}
