/*
 * Parses one manifest.jsonl line into three collections the caller owns. Lines with status dir add
 * their novo folder to dirs, and every other line becomes a FileMove in entries keyed by orig.
 * targets mirrors the optional cilj field for each original, so when a path is logged several
 * times the last line wins. Lines that aren't valid JSON or lack orig, novo or status are skipped
 * silently.
 */
package app.backup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

// Cita jedan red manifesta.
public final class ManifestLineReader implements Function1 {
   // Folderi koje je premestanje napravilo.
   public final ArrayList dirs;

   // Putanja originala -> zapis o premestanju.
   public final LinkedHashMap entries;

   public final File root;

   // Putanja originala -> vrednost "cilj".
   public final HashMap targets;

   public ManifestLineReader(ArrayList dirs, LinkedHashMap entries, File root, HashMap targets) {
      this.dirs = dirs;
      this.entries = entries;
      this.root = root;
      this.targets = targets;
   }

   @Override
   public final Object invoke(Object p1) {
      ArrayList dirs = this.dirs;
      Map entries = this.entries;
      File root = this.root;
      HashMap targets = this.targets;
      String l = (String) p1;

      try {
         JSONObject line = new JSONObject(l);
         if (Intrinsics.areEqual(line.optString("status"), "dir")) {
            dirs.add(new File(line.getString("novo")));
         } else {
            String key = line.getString("orig");
            String rootName = root.getName();
            String orig = line.getString("orig");
            String novo = line.getString("novo");
            // size and mtime default to 0 when they are absent, and an empty uz is stored as null.
            long size = line.optLong("size");
            long mtime = line.optLong("mtime");
            String status = line.getString("status");
            String uz = line.optString("uz");
            if (uz.length() == 0) {
               uz = null;
            }

            // Replacing an existing key keeps that key's first position in the LinkedHashMap's
            // iteration order.
            entries.put(key, new FileMove(rootName, orig, novo, size, mtime, status, uz));
            if (line.has("cilj")) {
               targets.put(line.getString("orig"), line.getString("cilj"));
            } else {
               // A later line without cilj removes the target an earlier line set.
               targets.remove(line.getString("orig"));
            }
         }
      } catch (Exception ignored) {
      }

      return Unit.INSTANCE;
   }
}
