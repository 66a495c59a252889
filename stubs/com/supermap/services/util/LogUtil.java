/*
 * Stand-in for the host product's (SuperMap iServer) com.supermap.services.util.LogUtil, which can't be had
 * here: only the member that renvalor-common calls, handing the work on to slf4j-ext's LocLoggerFactory.
 */
package com.supermap.services.util;

import ch.qos.cal10n.IMessageConveyor;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public final class LogUtil {
    public static LocLogger getLocLogger(Class<?> clz, IMessageConveyor conveyor) {
        return new LocLoggerFactory(conveyor).getLocLogger(clz);
    }
}
