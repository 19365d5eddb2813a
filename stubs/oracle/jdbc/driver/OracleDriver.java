/*
 * Stand-in for Oracle's JDBC driver and database, for running and testing without them.
 * Loading this class registers a driver that answers jdbc:oracle: URLs: it logs on against
 * the accounts file (user name = password) that the system property stub.accounts names,
 * and executes the program's ALTER USER ... IDENTIFIED BY "..." REPLACE "..." on that file.
 * Against a real database, Oracle's driver jar takes its place on the classpath.
 */
package oracle.jdbc.driver;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike Oracle's class, this class is not itself a java.sql.Driver; loading it registers a proxy
 * instead, and connect is the only method of that proxy that does anything.
 */
public class OracleDriver
{
  static final Pattern ALTER_USER = Pattern.compile(
    "alter\\s+user\\s+(\\S+)\\s+identified\\s+by\\s+\"([^\"]*)\"\\s+replace\\s+\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

  static
  {
    try
    {
      DriverManager.registerDriver(proxy(Driver.class, (driver, m, a) ->
        m.getName().equals("connect") ? connect((String)a[0], (Properties)a[1]) : null));
    }
    catch(SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  static <T> T proxy(Class<T> type, InvocationHandler handler)
  {
    return type.cast(Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] {type}, handler));
  }

  static Connection connect(String url, Properties info) throws SQLException, IOException
  {
    if (!url.startsWith("jdbc:oracle:"))
      return null;
    Properties accounts = accounts();
    if (account(accounts, info.getProperty("user"), info.getProperty("password")) == null)
      throw new SQLException("ORA-01017: invalid username/password; logon denied");

    // Every Connection method except prepareStatement, and every statement method except execute,
    // does nothing here and returns null, unlike Oracle's driver; parameters set on the statement
    // are ignored, close has no effect, and execute sees only the SQL text.
    return proxy(Connection.class, (con, m, a) ->
      m.getName().equals("prepareStatement") ? proxy(PreparedStatement.class, (stmt, n, b) ->
        n.getName().equals("execute") ? execute((String)a[0]) : null) : null);
  }

  // The stored name of the account with that name and password, user names compared without regard to case
  static String account(Properties accounts, String name, String password)
  {
    for (String s : accounts.stringPropertyNames())
      if (s.equalsIgnoreCase(name) && accounts.getProperty(s).equals(password))
        return s;
    return null;
  }

  static Properties accounts() throws IOException
  {
    Properties accounts = new Properties();
    try (FileInputStream in = new FileInputStream(System.getProperty("stub.accounts")))
    {
      accounts.load(in);
    }
    return accounts;
  }

  static boolean execute(String sql) throws SQLException, IOException
  {
    Matcher alter = ALTER_USER.matcher(sql.trim());
    if (!alter.matches())
      throw new SQLException("ORA-00900: invalid SQL statement");
    Properties accounts = accounts();
    String user = account(accounts, alter.group(1), alter.group(3));
    if (user == null)
      throw new SQLException("ORA-28008: invalid old password");

    accounts.setProperty(user, alter.group(2));
    try (FileOutputStream out = new FileOutputStream(System.getProperty("stub.accounts")))
    {
      accounts.store(out, null);
    }
    return false;
  }
}
