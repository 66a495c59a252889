/*
 * Picks a display name for a Shiro subject. The first choice is the "nickname" string from a map
 * held as the second of exactly two principals. Failing that, it uses the primary principal's
 * text, and failing that, the given default.
 */
package com.renvalor.common.shiro;

import java.util.List;
import java.util.Map;

import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;

public final class NickNameUtil {

    public static String getNickName(Subject subject, String defaultValue) {
        // 这个getPrincipal是返回一个principal。这意味着，假设你制定了返回userid，
        // 则返回的是userid。如果你指定返回email，则返回的是email。
        String defaultReturn = defaultValue;
        // Unauthenticated subjects, remembered ones included, get the default.
        if (!subject.isAuthenticated()) {
            return defaultReturn;
        }
        PrincipalCollection principals = subject.getPrincipals();
        if (principals == null) {
            return defaultValue;
        }
        Object principal = subject.getPrincipal();
        if (principal != null) {
            defaultReturn = String.valueOf(principal);
        }
        List<Object> list = principals.asList();
        // Example: principals [42, {nickname="Tom"}] give "Tom". Principals [42, {}], or a single
        // principal 42, give "42".
        if (list.size() != 2) {
            return defaultReturn;
        }
        Object mapObj = list.get(1);
        if (!(mapObj instanceof Map<?, ?>)) {
            return defaultReturn;
        }
        @SuppressWarnings("unchecked")
        Map<Object, Object> map = (Map<Object, Object>) mapObj;
        Object objNickName = map.get("nickname");
        return objNickName instanceof String ? (String) objNickName : defaultReturn;
    }

}
