package unnamed;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class ObjectFileStore {
    /**
     * Serialises one object to a private app file, replacing its contents, and syncs it to disk
     * before returning. IO errors are printed, not thrown.
     */
    public static void writeObject(Context context, Object paramObject, String path)
    {
      FileOutputStream fileOutput = null;
      ObjectOutputStream objectOutput = null;
      try
      {
        fileOutput = context.openFileOutput(path, 0);
        objectOutput = new ObjectOutputStream(fileOutput);
        objectOutput.writeObject(paramObject);

        // Sync runs before close, so the data reaches storage before the stream is released.
        fileOutput.getFD().sync();
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      } finally {
        if (objectOutput != null) {
          try {
            objectOutput.close();
          } catch (IOException localIOException4) {
            localIOException4.printStackTrace();
          }
        } else if (fileOutput != null) {
          try {
            fileOutput.close();
          } catch (IOException localIOException5) {
            localIOException5.printStackTrace();
          }
        }
      }
    }

  /**
   * Returns null for a missing file, a read failure, or an unknown class, so callers must handle
   * null.
   */
  public static Object readObject(Context paramContext, String path) {
    ObjectInputStream objectInput = null;
    FileInputStream fis = null;
    Object result = null;
    try {
      fis = paramContext.getApplicationContext().openFileInput(path);
      objectInput = new ObjectInputStream(fis);
      result = objectInput.readObject();
    } catch (FileNotFoundException localFileNotFoundException) {
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    } catch (ClassNotFoundException localClassNotFoundException) {
      localClassNotFoundException.printStackTrace();
    } finally {
      if (objectInput != null) {
        try {
          objectInput.close();
        }
        catch (IOException localIOException6) {
        }
      } else if (fis != null) {
        try {
          fis.close();
        }
        catch (IOException localIOException7) {
        }
      }
    }
    return result;
  }
}
