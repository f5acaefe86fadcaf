package info.yangi.xabar.backend;

import java.util.List;

/**
 * A list answer of the backend: {"objects": [...]}.
 */
public class BackendModel<T> {

   private List<T> objects;

   public List<T> getObjects() {
      return objects;
   }
}
