/*
 * Loads Properties from a file, a classpath resource or a stream with an explicit charset, and
 * expands placeholder references between entries. The file and resource overloads open a stream,
 * pass it to the stream overload and close it afterwards. The stream overload reads through a
 * reader and closes that reader.
 */
package com.renvalor.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public final class PropertiesUtil {
    public static Properties load(File file, Charset charset)
            throws IOException {
        FileInputStream fis = new FileInputStream(file);
        try {
            return load(fis, charset);
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * Looks the resource up through ClassLoaderUtil.contextLoader(). A missing resource gives an
     * IOException naming it instead of a null stream.
     */
    public static Properties loadFromResource(String resource, Charset charset)
            throws IOException {
        InputStream fis = ClassLoaderUtil.contextLoader().getResourceAsStream(
                resource);
        if (fis == null) {
            throw new IOException("not found:" + resource);
        }
        try {
            return load(fis, charset);
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    public static Properties load(InputStream is, Charset charset)
            throws IOException {
        // A reader with the given charset is used instead of Properties.load(InputStream), which
        // assumes ISO-8859-1, so files in other encodings load correctly.
        Reader reader = new InputStreamReader(is, charset);
        try {
            Properties result = new Properties();
            result.load(reader);
            return result;
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    public static Properties processPlaceHolder(Properties properties) {
        return processPlaceHolder(properties, "${", "}");
    }


    /**
     * Works on a copy and repeats full passes until one pass changes nothing, because a
     * substituted value may itself hold placeholders. For example, with a=${b}/x, b=${c} and c=1,
     * one pass may turn a into ${c}/x and a later pass turns it into 1/x. A key with no entry is
     * replaced by an empty string. A prefix with no postfix after it is left as it is.
     */
    public static Properties processPlaceHolder(Properties properties,
            String prefix, String postfix) {
        Properties result = new Properties();
        result.putAll(properties);
        boolean done = true;
        do {
            done = true;
            Set<Map.Entry<Object, Object>> set = result.entrySet();
            Iterator<Map.Entry<Object, Object>> it = set.iterator();
            while (it.hasNext()) {
                Map.Entry<Object, Object> entry = it.next();
                String value = (String) entry.getValue();
                int startIndex = StringUtils.indexOf(value, prefix);
                // The postfix search starts just after the prefix, so a postfix that comes earlier
                // in the value cannot pair with it. When there is no prefix, startIndex is -1 and
                // the check below ignores whatever the postfix search finds.
                int endIndex = StringUtils.indexOf(value, postfix,
                        startIndex + 1);
                if (startIndex >= 0 && endIndex >= 0) {
                    for (; startIndex >= 0 && endIndex >= 0; startIndex = StringUtils
                            .indexOf(value, prefix),
                            endIndex = StringUtils.indexOf(value, postfix,
                                    startIndex + 1)) {
                        String key = value.substring(startIndex + prefix.length(),
                                endIndex);
                        // Replaces every occurrence of this placeholder in the value at once. The
                        // loop then searches the new value again from its start.
                        value = StringUtils.replace(value, prefix + key + postfix,
                                StringUtils.defaultString(result.getProperty(key)));
                    }
                    entry.setValue(value);
                    // A change in this pass forces another pass.
                    done = false;
                }
            }
        } while (!done);
        return result;
    }

    /**
     * Modifies the given object in place and returns it so calls can be chained.
     */
    public static Properties put(Properties properties, String key, String value) {
        properties.setProperty(key, value);
        return properties;
    }
}
