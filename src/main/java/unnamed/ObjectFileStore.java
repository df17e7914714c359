/*
 * Saves and loads one Java-serialised object in a private app file. writeObject serialises the
 * object, syncs the file descriptor and only logs any I/O failure. readObject returns the
 * deserialised object, or null when the file is absent or cannot be read or its class resolved.
 */
package unnamed;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class ObjectFileStore {
    public static void writeObject(Context context, Object object, String path)
    {
      FileOutputStream fileOutput = null;
      ObjectOutputStream objectOutput = null;
      try
      {
        // MODE_PRIVATE replaces any existing file of that name rather than appending.
        fileOutput = context.openFileOutput(path, Context.MODE_PRIVATE);
        objectOutput = new ObjectOutputStream(fileOutput);
        objectOutput.writeObject(object);

        fileOutput.getFD().sync();
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      } finally {
        // Closing the object stream also closes the file stream under it, so the file stream is
        // closed directly only when the object stream was never created.
        if (objectOutput != null) {
          try {
            objectOutput.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        } else if (fileOutput != null) {
          try {
            fileOutput.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }

  public static Object readObject(Context context, String path) {
    ObjectInputStream objectInput = null;
    FileInputStream fis = null;
    // Stays null on every failure path, which callers see as no stored object.
    Object result = null;
    try {
      // The application context is used for reading, while writeObject opens the file through the
      // context it is given.
      fis = context.getApplicationContext().openFileInput(path);
      objectInput = new ObjectInputStream(fis);
      result = objectInput.readObject();
    } catch (FileNotFoundException e) {
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } finally {
      if (objectInput != null) {
        try {
          objectInput.close();
        }
        catch (IOException e) {
        }
      } else if (fis != null) {
        try {
          fis.close();
        }
        catch (IOException e) {
        }
      }
    }
    return result;
  }
}
