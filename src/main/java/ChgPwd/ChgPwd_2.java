/*
 * Builds a Swing form that changes the password of a database account. main loads the Oracle JDBC
 * driver and an optional properties file, whose USERNAME key pre-fills the login and whose
 * DB.-prefixed keys supply the database choices and their URLs. The widgets live in static fields
 * so the button listener can read them after main returns. Pressing the change button validates
 * the new password, connects with the old one and runs an alter user statement, reporting the
 * outcome in the status label.
 */
package ChgPwd;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ChgPwd_2
{
  static JFrame f;
  static JTextField usernameField;
  static JPasswordField passwordField;
  static JComboBox dbnameCombo;
  /**
   * Holds the names shown in the combo box, while urlVector holds the matching JDBC URL at the
   * same index, so the selected index picks the URL.
   */
  static Vector dbnameVector;
  static Vector urlVector;
  static JPasswordField newPasswordField1;
  static JPasswordField newPasswordField2;
  static JLabel status;
  
  
  public static void main(String[] args)
  {
    Properties properties;
    JPanel grid;
    JButton chgPwdBouton;
    JButton quitBouton;
    

    // Any argument prints the usage line and exits with status 1.
    if (args.length!=0)
    {
      System.err.println("ChgPwd   (without any argument)");
      System.exit(1);
    }    


    // Chargement du pilote
    try
    {
      // Without this driver on the classpath no connection can be opened, so the program exits
      // with status 1.
      Class.forName("oracle.jdbc.driver.OracleDriver");
    }
    catch(ClassNotFoundException e)
    {
      System.err.print("oracle driver loading exception :"+e.toString()+" (check the classpath variable)");
      System.exit(1);
    }


    // Set the login timeout
    DriverManager.setLoginTimeout(60);

    
    // Chargement des properties
    properties=new Properties();

    // The file is read from the working directory, and when it is absent the properties stay
    // empty, leaving the username blank and the database list empty.
    try (FileInputStream in=new FileInputStream("ChgPwd.properties"))
    {
      properties.load(in);
    }
    
    catch(FileNotFoundException e)
    {
      // fichier facultatif
    }    
    catch(IOException e)
    {
      System.err.println(e.toString());
    }
  
    
    // Forcer l'emplacement des préférences Java
    System.setProperty("java.util.prefs.userRoot",System.getProperty("user.home"));
    System.setProperty("java.util.prefs.systemRoot",System.getProperty("user.home"));
    
    
    
    // Préparer la page
    grid = new JPanel();
    // Six label and field rows plus the two buttons fill the 7 by 2 cells, with 5 pixel gaps.
    grid.setLayout(new GridLayout(7,2,5,5));

    grid.add(new RLabel("Username"));
    usernameField = new JTextField(properties.getProperty("USERNAME",""));
    usernameField.setPreferredSize(new Dimension(300,20));
    grid.add(usernameField);

    grid.add(new RLabel("Password"));
    passwordField = new JPasswordField("");
    passwordField.setPreferredSize(new Dimension(300,20));
    grid.add(passwordField);

    // Chercher les DB
    dbnameVector = new Vector();
    urlVector = new Vector();
    
    Enumeration i=properties.propertyNames();

    while (i.hasMoreElements())
    {
      String s=(String)i.nextElement();
      // The prefix is matched case-insensitively, so "DB.prod" and "db.prod" would each add an
      // entry named "prod", the key minus its first three characters.
      if (s.length()>=3 && s.substring(0,3).compareToIgnoreCase("DB.")==0)
      {
        dbnameVector.add(s.substring(3));
        urlVector.add(properties.getProperty(s));
      }
    }
    
    grid.add(new RLabel("Database name"));
    dbnameCombo = new JComboBox(dbnameVector);
    dbnameCombo.setPreferredSize(new Dimension(300,20));
    grid.add(dbnameCombo);

    grid.add(new RLabel("New Password"));
    newPasswordField1 = new JPasswordField("");
    newPasswordField1.setPreferredSize(new Dimension(300,20));
    grid.add(newPasswordField1);

    grid.add(new RLabel("Confirm New Password"));
    newPasswordField2 = new JPasswordField("");
    newPasswordField2.setPreferredSize(new Dimension(300,20));
    grid.add(newPasswordField2);
  

    grid.add(new RLabel("Status"));
    status = new JLabel("");
    status.setPreferredSize(new Dimension(200,20));
    status.setBackground(Color.DARK_GRAY);
    status.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    grid.add(status);

    
    // Bouton

    chgPwdBouton = new JButton("Change Password");
    chgPwdBouton.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          Connection con=null;
          PreparedStatement stmt;
            
          // The checks below run in order and only the first failure is shown, so a new "abc1"
          // typed twice with old "x" passes the match and equality checks but stops at the
          // 6-character minimum.
          String s1,s2, s3;
          // The password fields return char arrays, which are copied into strings here so they can
          // be compared and matched against patterns.
          s1 = String.copyValueOf(passwordField.getPassword());
          s2 = String.copyValueOf(newPasswordField1.getPassword());
          s3 = String.copyValueOf(newPasswordField2.getPassword());
          

          // Tests
          if (s2.length()==0)
            status.setText("ERROR: New password is null");
          else if (s2.compareTo(s3)!=0)
            status.setText("ERROR: Passwords don't match!");
          else if (s2.compareTo(s1)==0)
            status.setText("ERROR: New password equals to old password!");
          else if (s2.length()<6)    
            status.setText("ERROR: New password must contain at least 6 characters!");
          else if (!s2.matches(".*[0-9].*"))  
            status.setText("ERROR: New password must contain at least 1 digit");
          else if (!s2.matches(".*[a-zA-Z].*[a-zA-Z].*"))  
            status.setText("ERROR: New Password must contain at least 2 letters");
          else if (s2.compareToIgnoreCase("password")==0 || s2.compareToIgnoreCase("database")==0 || s2.compareToIgnoreCase("oracle")==0)
            status.setText("New Password too simple to guess");  
          else if (s2.indexOf('"')>=0)
            status.setText("ERROR: New password must not contain double quotes");
          else if (dbnameCombo.getSelectedIndex()<0)
            status.setText("ERROR: No database chosen");
          else            
          { 
            // Modifs en base
            try
            {
              // Logging in with the old password s1 checks it against the database first, and a
              // failed login lands in the catch.
              con=DriverManager.getConnection((String)urlVector.get(dbnameCombo.getSelectedIndex()),usernameField.getText(),s1);   
              // mots de passe entre guillemets : aucune clause SQL ne peut y être injectée
              stmt = con.prepareStatement("alter user "+usernameField.getText()+" identified by \""+s2+"\" replace \""+s1+"\"");
              // The statement puts s2 between double quotes, which is why a double quote in the
              // new password is rejected before this point.
              stmt.execute();

              stmt.close();
              // The three password fields are cleared only on success, and the username and
              // database choice stay for another attempt.
              status.setText("Password successfully changed !");
              passwordField.setText("");
              newPasswordField1.setText("");
              newPasswordField2.setText("");
            }
            catch(SQLException ex)
            {
              status.setText(ex.toString());
            }     
            finally
            {
              // fermer la connexion ferme aussi la requête
              try { if (con!=null) con.close(); } catch(SQLException ex) {}
            }
          }     
        }
      }
    );    

    // Together with setDefaultButton near the end of main, this makes Enter trigger the password
    // change.
    chgPwdBouton.setDefaultCapable(true);
    grid.add(chgPwdBouton);

    // Bouton

    quitBouton = new JButton("Quit");
    quitBouton.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Quit and closing the window both end the JVM with status 0.
          System.exit(0);
        }
      }
    );
    quitBouton.setDefaultCapable(true);
    grid.add(quitBouton);


    // Ouvrir la fenêtre
    f = new JFrame("Change user's password v0.4 © Jane Doe, 2005,2014");
    f.addWindowListener(
      new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          System.exit(0);
        }
      }
    );

    f.getContentPane().add(grid);
    f.getRootPane().setDefaultButton(chgPwdBouton);
    f.pack();
    f.setVisible(true);
  }    

}
