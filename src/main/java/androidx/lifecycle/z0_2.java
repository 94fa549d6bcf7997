package androidx.lifecycle;

import java.util.HashMap;

/**
 * Keeps view models by key. A model put under a key that holds another clears the one it replaces.
 */
public final class z0_2 {
   private final HashMap<String, v0_2> models = new HashMap<>();

   public final v0_2 get(String key) {
      return this.models.get(key);
   }

   public final void put(String key, v0_2 model) {
      v0_2 previous = this.models.put(key, model);
      if (previous != null) {
         previous.clear();
      }
   }
}
