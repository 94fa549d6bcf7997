package androidx.lifecycle;

import java.util.HashMap;

/**
 * Keeps view models by key. A model put under a key that holds another clears the one it replaces.
 */
public final class ViewModelStore {
   private final HashMap<String, ViewModel> models = new HashMap<>();

   public final ViewModel get(String key) {
      return this.models.get(key);
   }

   public final void put(String key, ViewModel model) {
      ViewModel previous = this.models.put(key, model);
      if (previous != null) {
         previous.clear();
      }
   }
}
