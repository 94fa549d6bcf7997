package androidx.lifecycle;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;

public abstract class v0_2 {
   public final LinkedHashSet b_4 = new LinkedHashSet();
   public volatile boolean c_3 = false;
   public final HashMap a = new HashMap();

   /**
    * Closes only Closeable values and rethrows an IOException unchecked.
    */
   public static void a(Object value) {
      if (value instanceof Closeable) {
         try {
            ((Closeable)value).close();
         } catch (IOException e) {
            throw new RuntimeException(e);
         }
      }

   }

   public void b() {
   }

   /**
    * Marks the holder cleared, closes each stored value and then runs b().
    */
   public final void clear() {
      this.c_3 = true;
      synchronized(this.a) {
         for(Object value : this.a.values()) {
            a(value);
         }
      }

      this.b();
   }

   /**
    * Returns the value already stored under key if there is one, else stores and returns the given
    * value. If the holder is already cleared, the returned value is closed at once.
    */
   public final Object c(Object value, String key) {
      HashMap map = this.a;
      synchronized(map) {
         Object existing = map.get(key);
         Object result = existing;
         if (existing == null) {
            map.put(key, value);
            result = value;
         }

         value = result;
      }

      if (this.c_3) {
         a(value);
      }

      return value;
   }
}
