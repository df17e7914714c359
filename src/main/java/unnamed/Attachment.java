package unnamed;

import java.io.Serializable;

/**
 * A message of a rating, with the coupon that came with it and, for a reply, its sender.
 */
public final class Attachment implements Serializable {
  public String  text;
  public String  senderFirstname;
  public String  timestamp;
  public String  couponDescription;
  public String  senderLastname;
  public boolean hasSender;
}
