/*
 * Maps an attempt index to a candidate file in base's folder: index 0 gives the first name, and
 * any index n gives stem (n+1) plus extension, so stem photo, extension .jpg and index 1 give
 * photo (2).jpg.
 */
package app.backup;

import java.io.File;

import kotlin.jvm.functions.Function1;

// Pravi ime sa rednim brojem, npr. "ime (2).ext".
public final class NumberedFileNamer implements Function1 {
   /**
    * Mode 0 returns base itself for index 0, while any other mode rebuilds the name from stem plus
    * extension.
    */
   public final int mode;

   // Polazni fajl.
   public final File base;

   // Ime bez ekstenzije.
   public final String stem;

   // Ekstenzija sa tackom ili prazna.
   public final String extension;

   public NumberedFileNamer(File base, String stem, String extension, int mode) {
      this.mode = mode;
      this.base = base;
      this.stem = stem;
      this.extension = extension;
   }

   @Override
   public final Object invoke(Object p1) {
      int index = (Integer) p1;
      switch (this.mode) {
         case 0: {
            File file = this.base;
            if (index != 0) {
               File parent = file.getParentFile();
               // Numbering skips (1), so the first variant is (2).
               index++;
               String name = this.stem + " (" + index + ")" + this.extension;
               file = new File(parent, name);
            }
            return file;
         }
         default: {
            File parent = this.base.getParentFile();
            String name = this.stem;
            if (index != 0) {
               index++;
               name = name + " (" + index + ")";
            }
            String fullName = name + this.extension;
            return new File(parent, fullName);
         }
      }
   }
}
