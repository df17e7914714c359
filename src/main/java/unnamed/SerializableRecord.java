package unnamed;

import java.io.Serializable;

/**
 * Serialisable holder for a version number and settings.
 */
public final class SerializableRecord implements Serializable {

    public int version;
    public DisplayRule settings;

    public SerializableRecord(){
    }
}
