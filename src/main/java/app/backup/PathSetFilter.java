/*
 * Tells, for a candidate File, whether its lowercased absolute path is already in the shared set,
 * which makes the check case-insensitive; BackgroundTask passes its planirani set so that names
 * claimed earlier in the same run show up as taken.
 */
package app.backup;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

import kotlin.jvm.functions.Function1;

// Proverava da li je putanja (malim slovima) vec u skupu.
public final class PathSetFilter implements Function1 {
   public final int mode;

   // Zauzete putanje, malim slovima.
   public final HashSet paths;

   public PathSetFilter(HashSet paths, int mode) {
      this.mode = mode;
      this.paths = paths;
   }

   @Override
   public final Object invoke(Object p1) {
      File c = (File) p1;
      boolean contains;
      switch (this.mode) {
         case 0: {
            // Locale.ROOT keeps the lowercasing independent of the device language.
            String path = c.getAbsolutePath().toLowerCase(Locale.ROOT);
            contains = this.paths.contains(path);
            break;
         }
         default: {
            String path = c.getAbsolutePath().toLowerCase(Locale.ROOT);
            contains = this.paths.contains(path);
            break;
         }
      }
      return contains;
   }
}
