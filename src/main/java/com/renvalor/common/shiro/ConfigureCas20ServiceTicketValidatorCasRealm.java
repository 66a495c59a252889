/*
 * A Shiro CAS realm whose ticket validator gets a configurable character encoding, which is UTF-8
 * unless set.
 */
package com.renvalor.common.shiro;

import com.google.common.base.Charsets;

import org.apache.shiro.cas.CasRealm;
import org.jasig.cas.client.validation.Cas20ServiceTicketValidator;
import org.jasig.cas.client.validation.TicketValidator;

public class ConfigureCas20ServiceTicketValidatorCasRealm extends CasRealm {
    private String encoding = Charsets.UTF_8.name();

    public void setEncoding(String value) {
        this.encoding = value;
    }

    @Override
    protected TicketValidator createTicketValidator() {
        TicketValidator result = super.createTicketValidator();
        // Only validators of the CAS 2.0 family receive the encoding; any other validator is
        // returned as the parent built it. The encoding in effect when the validator is created is
        // the one used.
        if (result instanceof Cas20ServiceTicketValidator) {
            Cas20ServiceTicketValidator cas20Validator = (Cas20ServiceTicketValidator) result;
            cas20Validator.setEncoding(this.encoding);
        }
        return result;
    }
}
