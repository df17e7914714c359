package unnamed;

import java.io.Serializable;

/**
 * Serialisable holder for a rule's action: the id of the item it targets and its display rule.
 */
public final class SerializableRecord implements Serializable {

    public int itemId;
    public DisplayRule displayRule;

    public SerializableRecord(){
    }
}
