/*
 * An authorization-only Shiro realm. Every principal except "GUEST" gets four fixed roles and one
 * fixed permission, and GUEST gets nothing from this realm. The lists have no setters, so
 * configuration cannot change them.
 */
package com.renvalor.common.shiro;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;

public class OnlineUserRealm extends AuthorizingRealm {
    private static final String GUEST = "GUEST";
    private List<String> roles = Collections
            .unmodifiableList(Lists.newArrayList("DATA_CENTER", "USER", "PORTAL_USER", "NOPASSWORD"));
    private List<String> permissions = Collections.unmodifiableList(Lists.newArrayList("iportal:datacenter"));

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {

        Object principal = this.getAvailablePrincipal(principals);
        // The comparison uses the string form. A principal whose toString is "GUEST" counts as a
        // guest, and a null principal becomes "null" and is granted the roles.
        if (!OnlineUserRealm.GUEST.equals(String.valueOf(principal))) {
            SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
            info.addRoles(this.roles);

            info.addStringPermissions(this.permissions);
            return info;
        }
        return null;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token)
            throws AuthenticationException {
        // Returning null means this realm holds no account for any token, so logins must be
        // handled by another realm.
        return null;
    }

}
