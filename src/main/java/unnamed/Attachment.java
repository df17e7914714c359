package unnamed;

import java.io.Serializable;

/**
 * A media item with its links. selected records a choice made in the UI.
 */
public final class Attachment implements Serializable {
  public String  url;
  public String  title;
  public String  caption;
  public String  linkUrl;
  public String  thumbnailUrl;
  public boolean selected;
}
