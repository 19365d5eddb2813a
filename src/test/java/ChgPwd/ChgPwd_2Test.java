/*
 * Tests ChgPwd_2 by starting its window once and driving the form through its static fields. The
 * stub Oracle driver reads and writes a temporary accounts file named by the stub.accounts
 * property. Before each test that file is overwritten with the shipped accounts. Each test checks
 * the status text the form shows and the password the file ends up holding.
 */
package ChgPwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChgPwd_2Test
{
  static Path accounts;

  @BeforeClass
  public static void start() throws IOException
  {
    accounts = Files.createTempFile("accounts", ".properties");
    // The stub driver reads this property on every logon and every change, so it must be set
    // before any button is pressed.
    System.setProperty("stub.accounts", accounts.toString());
    // The window is shared by all tests, so each test starts with whatever text the last test left
    // in the fields.
    ChgPwd_2.main(new String[0]);
  }

  @Before
  public void shippedAccounts() throws IOException
  {
    // This resets the stored password to the shipped one, so a change made by one test cannot make
    // another test's logon fail.
    Files.copy(Paths.get("stubs/accounts.properties"), accounts, StandardCopyOption.REPLACE_EXISTING);
  }

  // Fills the form, presses the default button as Enter does, and answers the status
  static String change(String password, String newPassword1, String newPassword2)
  {
    ChgPwd_2.passwordField.setText(password);
    ChgPwd_2.newPasswordField1.setText(newPassword1);
    ChgPwd_2.newPasswordField2.setText(newPassword2);
    // doClick runs the action listeners on this thread, so the status read next is current only if
    // the handler sets it before returning.
    ChgPwd_2.f.getRootPane().getDefaultButton().doClick();
    return ChgPwd_2.status.getText();
  }

  static String storedPassword() throws IOException
  {
    Properties properties = new Properties();
    try (Reader in = Files.newBufferedReader(accounts))
    {
      properties.load(in);
    }
    // Properties keys are case-sensitive, and the stub keeps the name as stored rather than as
    // typed, so the entry is read under SCOTT, not scott.
    return properties.getProperty("SCOTT");
  }

  @Test
  public void startShowsSettings()
  {
    assertTrue(ChgPwd_2.f.isShowing());
    assertEquals("scott", ChgPwd_2.usernameField.getText());
    assertEquals(1, ChgPwd_2.dbnameCombo.getItemCount());
    assertEquals("ORCL", ChgPwd_2.dbnameCombo.getItemAt(0));
  }

  @Test
  public void argumentIsRefused() throws Exception
  {
    // The program runs in a separate JVM with the same classpath, so its ending with status 1 can
    // be checked without ending this test run.
    Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
      "-cp", System.getProperty("java.class.path"), "ChgPwd.ChgPwd_2", "x").start();
    assertEquals("ChgPwd   (without any argument)", new String(p.getErrorStream().readAllBytes()).trim());
    assertEquals(1, p.waitFor());
  }

  @Test
  public void changeTwiceThenOldPasswordIsRefused() throws IOException
  {
    assertEquals("Password successfully changed !", change("tiger2014", "lion2026", "lion2026"));
    // A sum of zero means all three password fields were cleared after the successful change.
    assertEquals(0, ChgPwd_2.passwordField.getPassword().length + ChgPwd_2.newPasswordField1.getPassword().length
      + ChgPwd_2.newPasswordField2.getPassword().length);
    assertEquals("lion2026", storedPassword());
    assertEquals("Password successfully changed !", change("lion2026", "puma2027", "puma2027"));
    // lion2026 is no longer the password, so the stub refuses the logon, and the status shows the
    // exception's toString.
    assertEquals("java.sql.SQLException: ORA-01017: invalid username/password; logon denied",
      change("lion2026", "lynx2028", "lynx2028"));
    assertEquals("puma2027", storedPassword());
  }

  @Test
  public void rulesRefuseBeforeLogon() throws IOException
  {
    // Each case breaks one rule only; for example, a123456 has 7 characters and 6 digits but just
    // 1 letter, so only the two-letter rule refuses it.
    assertEquals("ERROR: New password is null", change("tiger2014", "", ""));
    assertEquals("ERROR: Passwords don't match!", change("tiger2014", "lion2026", "lion2027"));
    assertEquals("ERROR: New password equals to old password!", change("tiger2014", "tiger2014", "tiger2014"));
    assertEquals("ERROR: New password must contain at least 6 characters!", change("tiger2014", "ab12", "ab12"));
    assertEquals("ERROR: New password must contain at least 1 digit", change("tiger2014", "lionking", "lionking"));
    assertEquals("ERROR: New Password must contain at least 2 letters", change("tiger2014", "a123456", "a123456"));
    assertEquals("ERROR: New password must not contain double quotes", change("tiger2014", "lion\"26", "lion\"26"));
    // No refused case reached the stub, so the shipped password is unchanged.
    assertEquals("tiger2014", storedPassword());
  }
}
