/*
 * Tests realm rules that the web application test does not cover: a denied: permission wins over a
 * wildcard grant, and the GUEST principal lacks the PORTAL_USER role.
 */
package com.renvalor.common.shiro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.apache.shiro.subject.SimplePrincipalCollection;
import org.junit.Test;

/**
 * The rules of the realms that the example web application does not reach.
 */
public class ShiroTest {

    @Test
    public void deniedPermissionsAreRefusedEvenUnderAWildcard() {
        FixedAuthorizationInfoRealm realm = new FixedAuthorizationInfoRealm();
        realm.setPrimaryPrincipals(Collections.<Object>singleton("admin"));
        // The wildcard grants everything except the permission in the next assertion, which is
        // refused.
        realm.setPermissions(new String[] { "*" });
        SimplePrincipalCollection admin = new SimplePrincipalCollection("admin", "fixed");
        assertTrue(realm.isPermitted(admin, "map:delete"));
        assertFalse(realm.isPermitted(admin, "denied:map:delete"));
    }

    @Test
    public void guestIsNoOnlineUser() {
        assertFalse(new OnlineUserRealm().hasRole(new SimplePrincipalCollection("GUEST", "online"), "PORTAL_USER"));
    }
}
