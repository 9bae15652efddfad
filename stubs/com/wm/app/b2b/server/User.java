// Stand-in for the integration server's class: a user of the server.
package com.wm.app.b2b.server;

public class User
{
    private final String name;
    private final String password;

    public User(String name)
    {
        this(name, null);
    }

    User(String name, String password)
    {
        this.name = name;
        this.password = password;
    }

    public String getName()
    {
        return name;
    }

    public boolean checkPassword(String password)
    {
        return this.password != null && this.password.equals(password);
    }

    public String toString()
    {
        return name;
    }
}
