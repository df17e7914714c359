/*
 * Holds a rating message and turns its text into styled HTML, coloring its last word by the
 * message status and caching the result until setStatus changes the status.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.io.Serializable;

import de.rennotia.android.R;

public final class Message2 implements Serializable {
	
	  public String  storeName;
	  public String  text;
	  public String  comment;
	  private MessageStatus status;
	  public int     unreadCount;
	  public int     ratingValue;
	  public int     ratingId;
	  public String  storeId;
	  public String  declaredTimestamp,
	                 createdTimestamp;
	  public transient Spanned formatted;          // cached formatted text
	  
	  public final void     setStatus(int status) {
	    // Numeric codes map as 10 received, 20 forwarded and 30 read; any other code, such as 0,
	    // counts as received.
	    switch(status) {
	      case 20: this.status = MessageStatus.FORWARDED; break;
	      case 10: this.status = MessageStatus.RECEIVED; break;
	      case 30: this.status = MessageStatus.READ; break;
	      default: this.status = MessageStatus.RECEIVED;
	    }
	    formatted = null;    // invalidate cache
	  }
	 
	  public final Spanned  formatText(Context context) {
	    String style = null;
	    if (formatted == null) {
	      // The text is split at its last space, e.g. "Order shipped" gives body "Order" and
	      // status word "shipped"; text with no space becomes all status word with an empty body.
	      int find = text.lastIndexOf(" ");
	      String statusText = text.substring(find + 1);
	      String bodyText   = "";
	      if (find > 0)
	        bodyText = text.substring(0, find);
	      if (statusText != null && status != null) {
	        switch (status) {
	          // Removing the first "ff" drops an alpha prefix from the color string, e.g.
	          // "#ff336699" becomes "#336699".
	          case RECEIVED: style = context.getResources().getString(R.color.data_style_success_line).replaceFirst("ff", ""); break;
	          case FORWARDED: style = context.getResources().getString(R.color.data_style_progress_line).replaceFirst("ff", ""); break;
	          case READ: style = context.getResources().getString(R.color.data_style_text).replaceFirst("ff", ""); break;
	        }
	      }
	      formatted = Html.fromHtml(bodyText + " <font color=" + style + ">" + statusText + "</font>");
	    }
	    return formatted;
	  }
	  
	  public final MessageStatus getStatus() {
	    return status;
	  }

}
