/*
 * Keeps values under string keys for a view model, guarded by the tags map's own monitor. When
 * clear() runs, every Closeable value is closed, and any value stored afterwards is closed as soon
 * as it is stored.
 */
package androidx.lifecycle;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;

public abstract class ViewModel {
   public final LinkedHashSet closeables = new LinkedHashSet();
   public volatile boolean cleared = false;
   public final HashMap tags = new HashMap();

   public static void closeWithRuntimeException(Object value) {
      if (value instanceof Closeable) {
         try {
            ((Closeable)value).close();
         } catch (IOException e) {
            // The IOException is wrapped so callers need not declare it; if it is thrown inside
            // clear(), the values after it are not closed and onCleared() does not run.
            throw new RuntimeException(e);
         }
      }

   }

   public void onCleared() {
   }

   /**
    * Marks the holder cleared, closes each stored value and then runs onCleared().
    */
   public final void clear() {
      this.cleared = true;
      synchronized(this.tags) {
         for(Object value : this.tags.values()) {
            closeWithRuntimeException(value);
         }
      }

      this.onCleared();
   }

   /**
    * Returns the value already under key if there is one, otherwise stores and returns value, so
    * the first value stored wins.
    */
   public final Object setTagIfAbsent(Object value, String key) {
      HashMap map = this.tags;
      synchronized(map) {
         Object existing = map.get(key);
         Object result = existing;
         if (existing == null) {
            map.put(key, value);
            result = value;
         }

         value = result;
      }

      // Once cleared, the returned value is closed at once, whether new or existing, because
      // clear() will not visit it again.
      if (this.cleared) {
         closeWithRuntimeException(value);
      }

      return value;
   }
}
