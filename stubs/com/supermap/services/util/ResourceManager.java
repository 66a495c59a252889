/*
 * Stand-in for the host product's (SuperMap iServer) com.supermap.services.util.ResourceManager, which can't be
 * had here: the message conveyor of a CAL10N message enum, handing the work on to CAL10N's MessageConveyor for
 * the default locale (the bundle is the one that the enum's @BaseName names).
 */
package com.supermap.services.util;

import ch.qos.cal10n.MessageConveyor;

import java.util.Locale;

public class ResourceManager extends MessageConveyor {
    public ResourceManager(Class<? extends Enum<?>> resource) {
        super(Locale.getDefault());
    }
}
