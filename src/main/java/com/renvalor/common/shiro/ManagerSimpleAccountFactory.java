/*
 * Turns each non-empty entry returned by ManagerPropertiesReader into a Shiro account. The entry
 * becomes the principal, with empty credentials, the realm name "managerRealm", one fixed role
 * name and the permission "*". The file is reread on every call.
 */
package com.renvalor.common.shiro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.SimpleAccount;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.permission.WildcardPermission;

public class ManagerSimpleAccountFactory {
    private ManagerPropertiesReader reader;

    public void setReader(ManagerPropertiesReader reader) {
        this.reader = reader;
    }

    public SimpleAccount[] getSimpleAccounts() throws IOException {
        List<SimpleAccount> simpleAccounts = new ArrayList<SimpleAccount>();
        String[] emails = reader.getManagerEmails();
        for (int i = 0; i < emails.length; i++) {
            String email = emails[i];
            // Empty entries, such as the one produced when the key is absent, are skipped.
            // Duplicate entries yield duplicate accounts.
            if (StringUtils.isNotEmpty(email)) {
                Set<String> roleNames = new HashSet<String>();
                // 人工为管理员加上admin的角色
                roleNames.add("com.supermap.services.security.SecurityConstants.ROLE_ADMIN");
                Set<Permission> permissions = new HashSet<Permission>();
                // A wildcard "*" implies every permission Shiro checks.
                permissions.add(new WildcardPermission("*"));
                SimpleAccount account = new SimpleAccount(email, "", "managerRealm", roleNames, permissions);
                simpleAccounts.add(account);
            }
        }

        return simpleAccounts.toArray(new SimpleAccount[simpleAccounts.size()]);
    }
}
