/*
 * Holds a timed code with contact details and an icon, and formats the code together with its time
 * as minutes and seconds.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.Formatter;

/**
 * A code with its remaining time.
 */
public final class TimedCode extends DrawableItem implements Serializable {

  public String    title;
  public String    code;
  public int       remaining;
  public String    note;
  public int       durationSeconds = 180;
  public boolean   active;
  public String    branch;
  public String    phone;
  public String    email;
  private transient Drawable icon;
  public transient CountdownController overlay;

  public final String formatCodeTime() {
    StringBuilder codeTime = new StringBuilder();
    Formatter formatter = new Formatter(codeTime);
    // The time comes from durationSeconds, not remaining, so the default 180 gives "3:00" and 95
    // gives "1:35".
    int min = durationSeconds / 60,
        sec = durationSeconds % 60;      
    // The code is an argument, so a '%' inside it is shown as it is.
    formatter.format("Code: %s  %d:%02d", code, min, sec);
    // Closing the Formatter leaves the built text in codeTime.
    formatter.close();      
    return codeTime.toString();
  }

  @Override
  public final Drawable getIcon() {
    return icon;
  }

  @Override
  public final void setIcon(Drawable drawable) {
    icon = drawable;    
  }

}
