package unnamed;

import java.io.Serializable;

/*
 * Models a selectable choice in a form.
 */
public final class Choice implements Serializable {
  public boolean hasAddon;
  public int     id;
  public String  text;
  
  @Override
  public final boolean equals(Object o) {
    // Choices are compared only by id. A non-Choice argument throws ClassCastException.
    return id == ((Choice)o).id;
  }
}
