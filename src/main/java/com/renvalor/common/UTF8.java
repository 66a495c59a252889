/*
 * Converts between strings and bytes, and URL-encodes or decodes values, always in UTF-8. The URL
 * helpers share a small Function subclass that turns the checked UnsupportedEncodingException into
 * an IllegalStateException.
 */
package com.renvalor.common;

import com.google.common.base.Function;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public final class UTF8 {
    public static final String CHARSET_NAME = "UTF-8";
    public static final Charset CHARSET = Charset.forName(CHARSET_NAME);

    public static String fromBytes(byte[] b) {
        return new String(b, UTF8.CHARSET);
    }

    public static byte[] getBytes(String s) {
        return s.getBytes(UTF8.CHARSET);
    }

    public static String encodeUrl(String url) {
        return URL_ENCODE.apply(url);
    }

    public static String decodeUrl(String url) {
        return URL_DECODE.apply(url);
    }

    /**
     * Every Java platform must support UTF-8, so the checked exception does not arise in practice.
     * apply wraps it so callers are not forced to handle it.
     */
    abstract static class UrlFunction implements Function<String, String> {
        @Override
        public final String apply(String input) {
            try {
                return doApply(input);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        protected abstract String doApply(String input)
                throws UnsupportedEncodingException;
    }

    private static final UrlFunction URL_ENCODE = new UrlFunction() {
        @Override
        protected String doApply(String input)
                throws UnsupportedEncodingException {
            // URLEncoder applies application/x-www-form-urlencoded rules, so a space becomes '+'
            // rather than %20. It suits parameter values, not whole URLs.
            return URLEncoder.encode(input, CHARSET_NAME);
        }
    };

    private static final UrlFunction URL_DECODE = new UrlFunction() {
        @Override
        protected String doApply(String input)
                throws UnsupportedEncodingException {
            // Decoding turns '+' into a space and throws IllegalArgumentException on a malformed
            // percent sequence.
            return URLDecoder.decode(input, CHARSET_NAME);
        }
    };
}
