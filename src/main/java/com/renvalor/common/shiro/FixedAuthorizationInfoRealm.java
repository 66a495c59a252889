/*
 * An authorization-only Shiro realm. It grants one fixed set of roles and string permissions to a
 * configured set of primary principals and nothing to anyone else. It never authenticates. Any
 * permission string starting with "denied:" is refused for everyone.
 */
package com.renvalor.common.shiro;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;

public class FixedAuthorizationInfoRealm extends AuthorizingRealm {

    /**
     * The defaults are empty, so until the setters run no principal matches and no rights are
     * granted.
     */
    private Set<Object> primaryPrincipals = Collections.emptySet();
    private List<String> roles = Collections.emptyList();
    private List<String> permissions = Collections.emptyList();

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        // Membership uses the principals' equals and hashCode. A null result means this realm
        // grants nothing.
        if (!this.primaryPrincipals.contains(principals.getPrimaryPrincipal())) {
            return null;
        }

        SimpleAuthorizationInfo result = new SimpleAuthorizationInfo();
        result.addRoles(this.roles);
        result.addStringPermissions(this.permissions);
        return result;
    }

    @Override
    public boolean isPermitted(PrincipalCollection principals, String permission) {
        // Example: "denied:report" is refused even for a listed principal holding "*". Only this
        // String overload applies the check.
        return !StringUtils.startsWith(permission, "denied:") && super.isPermitted(principals, permission);
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
        return null;
    }

    public void setPrimaryPrincipals(Set<Object> principals) {
        // Each setter copies its input into an unmodifiable collection. The linked set drops
        // duplicates and keeps insertion order.
        this.primaryPrincipals = Collections.unmodifiableSet(Sets.newLinkedHashSet(principals));
    }

    public void setRoles(String[] value) {
        this.roles = Collections.unmodifiableList(Lists.newArrayList(value));
    }

    public void setPermissions(String[] value) {
        this.permissions = Collections.unmodifiableList(Lists.newArrayList(value));
    }

}
