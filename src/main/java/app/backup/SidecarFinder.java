package app.backup;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

/**
 * Rule-based sidecar file discovery. For a given file,
 * find whether another file exists in the same folder
 * that it belongs to (aux, thumbnail, parallel format).
 * <p>
 * Only name-based rules are handled here.
 */
public abstract class SidecarFinder {

    /**
     * Returns the first hit by rule order, then base order, then extension order. Returns null if
     * there is no parent or no hit. Starting at depth 0 it can follow up to three hops (0→1→2) and
     * returns the last file found.
     */
    public static File findSidecar(File primary, FileIndex index, int depth) {
        File parent = primary.getParentFile();
        if (parent == null) return null;
        // A rule whose pattern matches but finds no file falls through to the next rule.
        for (SidecarRule rule : (List<SidecarRule>) rules) {
            String primaryName = primary.getName();
            MatchResult m = rule.pattern.matchEntire(primaryName);
            if (m == null) continue;
            // The lookup below requires this map to be keyed by the lowercased Locale.ROOT name
            // and to hold the on-disk name as value.
            Map dir = (Map) index.invoke(parent);
            for (String base : (List<String>) rule.baseNameExtractor.invoke(m)) {
                // try each candidate extension in order against the index
                for (Object obj : rule.extensions) {
                    String ext = (String) obj;
                    // Base "IMG_0001" with ext "heic" gives the key "img_0001.heic".
                    String candidateKey = (base + "." + ext).toLowerCase(Locale.ROOT);
                    String actualName = (String) dir.get(candidateKey);
                    // Skipping the primary's own name keeps a file from pairing with itself. Only
                    // depth bounds the recursion.
                    if (actualName != null && !actualName.equalsIgnoreCase(primary.getName())) {
                        File sidecar = new File(parent, actualName);
                        // Follow chained sidecars up to two levels deep
                        if (depth < 2) {
                            File deeper = findSidecar(sidecar, index, depth + 1);
                            if (deeper != null) return deeper;
                        }
                        return sidecar;
                    }
                }
            }
        }
        return null;
    }

    // =========================
    // Sidecar rules
    // =========================

    public static final List rules;

    static {
        // IGNORE_CASE lets the lowercase patterns match names such as DJI_...LRF or IMG_0001.MOV.
        Set set = Collections.singleton(RegexOption.IGNORE_CASE);
        // Base extensions of content
        List videoExt = ArraysKt.asList(new String[]{"mp4", "mov"});
        List imageExt = ArraysKt.asList(new String[]{"jpg", "jpeg", "heic", "heif", "png"});
        List rawExt = ArraysKt.asList(new String[]{"dng", "cr2", "cr3", "nef", "arw", "raf", "orf", "rw2"});
        // Order matters: the GoPro GL rule must come before the generic .lrv/.thm rule, which
        // would also match GL names.
        rules = ArraysKt.asList(new SidecarRule[]{
                // 1. DJI drones: DJI_<14 digits>_<4 digits>_D.LRF / .SRT
                new SidecarRule(
                        "DJI .LRF/.SRT",
                        new Regex("^(DJI_\\d{14}_\\d{4}_D)\\.(lrf|srt)$", set),
                        false,
                        new MappingFunction(4),
                        videoExt
                ),

                // 2. GoPro: GLxxxxxx.LRV proxy
                new SidecarRule(
                        "GoPro GLxxNNNN.LRV",
                        new Regex("^GL(\\d{6})\\.lrv$", set),
                        false,
                        new MappingFunction(5),
                        videoExt
                ),

                // 3. Generic - .LRV / .THM with the same name
                new SidecarRule(
                        ".LRV/.THM isto ime",
                        new Regex("^(.+)\\.(lrv|thm)$", set),
                        false,
                        new MappingFunction(6),
                        videoExt
                ),

                // 4. iPhone Live Photos: IMG_NNNN.MOV next to IMG_NNNN.HEIC/JPG
                new SidecarRule(
                        "iPhone Live Photo .MOV",
                        new Regex("^(IMG_\\d{4})\\.mov$", set),
                        true,
                        new MappingFunction(7),
                        ArraysKt.asList(new String[]{"heic", "heif", "jpg", "jpeg"})
                ),

                // 5. iPhone: IMG_NNNN.AAE / IMG_ENNNN.AAE
                new SidecarRule(
                        "iPhone .AAE",
                        new Regex("^IMG_E?(\\d{4})\\.aae$", set),
                        false,
                        new MappingFunction(8),
                        CollectionsKt.plus(imageExt, videoExt)
                ),

                // 6. RAW file with JPG/HEIC counterpart
                new SidecarRule(
                        "RAW uz JPG/HEIC",
                        new Regex("^(.+)\\.(dng|cr2|cr3|nef|arw|raf|orf|rw2)$", set),
                        true,
                        new MappingFunction(9),
                        ArraysKt.asList(new String[]{"jpg", "jpeg", "heic", "heif"})
                ),

                // 7. Generic XMP sidecar with the same base name
                new SidecarRule(
                        ".XMP isto ime",
                        new Regex("^(.+)\\.xmp$", set),
                        false,
                        new MappingFunction(10),
                        CollectionsKt.plus(CollectionsKt.plus(imageExt, rawExt), videoExt)
                )
        });
    }
}
