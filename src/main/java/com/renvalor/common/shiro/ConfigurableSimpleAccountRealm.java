/*
 * Adds a bean-property setter to a Shiro SimpleAccountRealm so that an array of accounts can be
 * injected. Each call adds to the accounts already held rather than replacing them.
 */
package com.renvalor.common.shiro;

import org.apache.shiro.authc.SimpleAccount;
import org.apache.shiro.realm.SimpleAccountRealm;

public class ConfigurableSimpleAccountRealm extends SimpleAccountRealm {

    public void setAccounts(SimpleAccount[] accounts) {
        for (SimpleAccount account : accounts) {
            super.add(account);
        }
    }
}
