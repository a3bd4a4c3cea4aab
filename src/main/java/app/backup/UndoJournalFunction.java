/*
 * Kotlin one-argument function with two roles chosen by mode. Mode 0 replays one journal line: it
 * parses the JSON, stores a FileMove under its orig path in the shared map, and keeps a second map
 * of orig to cilj in step with the latest line. Any other mode is a File filter for a FileScanner
 * walk that rejects thumbnail folder names, hidden entries other than the root, and the excluded
 * folder.
 */
package app.backup;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UndoJournalFunction implements Function1 {

   public final int mode;

   public final Object state;

   public final File file;

   public final Serializable extra;

   public UndoJournalFunction(Object state, File fajl, Serializable extra, int mode){
       this.mode = mode;
       this.state = state;
       this.file = fajl;
       this.extra = extra;
   }

   @Override
   public Object invoke(Object value) {
       switch (mode) {
           case 0:
               Map staro = (LinkedHashMap) state;
               File fajl = file;
               HashMap prebaceno = (HashMap) extra;
               String l = (String) value;

               try {
                   // Malformed lines and lines missing orig, novo or status are skipped silently;
                   // size and mtime default to 0.
                   JSONObject o = new JSONObject(l);
                   String orig = o.getString("orig");
                   String sessionName = fajl.getName();
                   String origPath = o.getString("orig");
                   String newPath = o.getString("novo");
                   long size = o.optLong("size");
                   long mtime = o.optLong("mtime");
                   String status = o.getString("status");
                   // A later line for the same orig replaces the earlier move, so the last status
                   // wins; a LinkedHashMap keeps the key's first position.
                   staro.put(orig, new FileMove(sessionName, origPath, newPath, size, mtime, status, null));
                   // A later line without cilj drops an earlier mapping, so only the latest line
                   // decides.
                   if (o.has("cilj")) {
                       prebaceno.put(o.getString("orig"), o.getString("cilj"));
                   } else {
                       prebaceno.remove(o.getString("orig"));
                   }
               } catch (Exception e) {
               }

               return Unit.INSTANCE;
           default:
               FileScanner scan = (FileScanner) state;
               File izuzmiFolder = (File) extra;
               File fajl1 = (File) value;
               boolean accepted;
               if (!scan.thumbnailFolderNames.contains(fajl1.getName())) {
                   hiddenCheck: {
                       String name = fajl1.getName();
                       // Hidden entries are skipped unless they are the root itself.
                       if (name.startsWith(".")) {
                           if (!fajl1.equals(file)) {
                               break hiddenCheck;
                           }
                       }

                       // A non-hidden entry that equals izuzmiFolder is still rejected.
                       if (!fajl1.equals(izuzmiFolder)) {
                           accepted = true;
                           return accepted;
                       }
                   }
               }

               accepted = false;
               return accepted;
       }
   }
}
