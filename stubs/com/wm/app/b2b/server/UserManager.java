// Stand-in for the integration server's class: the server's users.
package com.wm.app.b2b.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The users are those of config/users.cnf in the server home, one a line as name=password (read
 * at each look-up); a service runs only as one of them (ServiceManager). No file: no users.
 */
public class UserManager
{
    public static final String USERS_FILE = "config/users.cnf";

    /** The user of that name, or null. */
    public static User getUser(String name)
    {
        if (name == null) {
            return null;
        }
        Properties users = new Properties();
        try (InputStream in = new FileInputStream(USERS_FILE)) {
            users.load(in);
        } catch (IOException e) {
            return null;
        }
        String password = users.getProperty(name);
        return password == null ? null : new User(name, password);
    }
}
