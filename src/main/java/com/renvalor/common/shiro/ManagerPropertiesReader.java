/*
 * Reads a UTF-8 properties file on every call and returns the comma-separated values of one key,
 * trimmed of surrounding whitespace.
 */
package com.renvalor.common.shiro;

import com.google.common.base.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class ManagerPropertiesReader {

    private String managerPropertiesPath;
    private String managerKey = "managers";

    public void setManagerKey(String managerKey) {
        this.managerKey = managerKey;
    }

    public void setManagerPropertiesPath(String managerPropertiesPath) {
        this.managerPropertiesPath = managerPropertiesPath;
    }

    public String[] getManagerEmails() throws IOException {
        Properties prop = new Properties();
        InputStreamReader inStreamReader = null;
        InputStream inStream = null;
        try {
            // A missing or unreadable file surfaces as an IOException. Both close calls run
            // whether or not loading succeeds.
            inStream = new FileInputStream(new File(managerPropertiesPath));
            inStreamReader = new InputStreamReader(inStream, Charsets.UTF_8);
            // 加载属性列表
            prop.load(inStreamReader);
        } finally {
            IOUtils.closeQuietly(inStreamReader);
            IOUtils.closeQuietly(inStream);
        }
        String emails = prop.getProperty(managerKey, "");
        // Example: "a, b" gives ["a", "b"]. An absent key gives [""], and split drops trailing
        // empty entries, so callers must skip empty strings.
        return StringUtils.stripAll(emails.split(","));
    }
}
