/*
 * Label whose text is right-aligned, used for the form's captions.
 */
package ChgPwd;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

class RLabel extends JLabel
{
  RLabel(String s)
  {
    super(s,SwingConstants.RIGHT);
  }
}
