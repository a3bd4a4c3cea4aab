/*
 * Packs several small functions into one Function1, with kind choosing the behaviour. The
 * functions format single values, build strings or lists from regex matches, and test files. Any
 * kind value without its own case, including 0, falls to the default branch, which turns a Byte
 * into two hex digits. FileUtils.sha256 uses kind 0, and ResultPublisher uses kind 3 for preview
 * lines.
 */
package app.backup;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class MappingFunction implements Function1 {
    public final int kind;

    public MappingFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        // Only case 12 sets this flag, and its value is returned as the filter result.
        boolean keep = false;
        switch (this.kind) {
            case 1:
                Intrinsics.checkNotNullParameter((String) obj, "it");
                // The input is only checked for null; every string maps to "?".
                return "?";
            case 2: {
                String r = (String) obj;
                Intrinsics.checkNotNullParameter(r, "r");
                // The input string becomes the last constructor argument, after "free" and three
                // empty strings.
                return new LicenseInfo("free", "", "", "", r);
            }
            case 3: {
                Pair categoryEntry = (Pair) obj;
                Intrinsics.checkNotNullParameter(categoryEntry, "it");
                // Example: Pair("Docs", 12) becomes "Docs  ·  12", with two spaces on each side of
                // the dot.
                return categoryEntry.getFirst() + "  ·  " + categoryEntry.getSecond();
            }
            case 4: {
                MatchResult match = (MatchResult) obj;
                Intrinsics.checkNotNullParameter(match, "it");
                // The pattern must have at least one capturing group, otherwise reading group 1
                // throws. Cases 6, 7, 9 and 10 behave the same way.
                return AppUtils.singletonListOf(((List) match.getGroupValues()).get(1));
            }
            case 5: {
                MatchResult match = (MatchResult) obj;
                Intrinsics.checkNotNullParameter(match, "it");
                // One match yields two candidate strings. Example: group 1 "0123" gives ["GH0123",
                // "GX0123"].
                return CollectionsKt.listOf(new String[]{"GH" + ((List) match.getGroupValues()).get(1), "GX" + ((List) match.getGroupValues()).get(1)});
            }
            case 6: {
                MatchResult match = (MatchResult) obj;
                Intrinsics.checkNotNullParameter(match, "it");
                return AppUtils.singletonListOf(((List) match.getGroupValues()).get(1));
            }
            case 7: {
                MatchResult match = (MatchResult) obj;
                Intrinsics.checkNotNullParameter(match, "it");
                return AppUtils.singletonListOf(((List) match.getGroupValues()).get(1));
            }
            case 8: {
                MatchResult match = (MatchResult) obj;
                Intrinsics.checkNotNullParameter(match, "it");
                // Example: group 1 "20200101" gives ["IMG_20200101"].
                return AppUtils.singletonListOf("IMG_" + ((List) match.getGroupValues()).get(1));
            }
            case 9: {
                MatchResult match = (MatchResult) obj;
                Intrinsics.checkNotNullParameter(match, "it");
                return AppUtils.singletonListOf(((List) match.getGroupValues()).get(1));
            }
            case 10: {
                MatchResult match = (MatchResult) obj;
                Intrinsics.checkNotNullParameter(match, "it");
                return AppUtils.singletonListOf(((List) match.getGroupValues()).get(1));
            }
            case 11: {
                File file = (File) obj;
                Intrinsics.checkNotNullParameter(file, "it");
                return Boolean.valueOf(file.isFile());
            }
            case 12: {
                // Keeps plain files that are neither hidden nor one of the app's own reports.
                File file = (File) obj;
                Intrinsics.checkNotNullParameter(file, "it");
                if (file.isFile()) {
                    String name = file.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    if (!StringsKt.startsWith(name, ".", false)) {
                        String name2 = file.getName();
                        Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
                        // Names with this prefix are rejected before the regex runs, and the regex
                        // check rejects the rest.
                        if (!StringsKt.startsWith(name2, "FIOKA_IZVESTAJ_", false)) {
                            Regex reportNamePattern = FileScanner.reportNamePattern;
                            String name3 = file.getName();
                            Intrinsics.checkNotNullExpressionValue(name3, "getName(...)");
                            // matches() requires the whole name to match the pattern, not just
                            // part of it.
                            if (!reportNamePattern.toPattern().matcher(name3).matches()) {
                                keep = true;
                            }
                        }
                    }
                }
                return Boolean.valueOf(keep);
            }
            default:
                Byte b = (Byte) obj;
                // For a Byte, %02x prints negative values as unsigned, so -1 gives "ff" and 10
                // gives "0a". An argument that is not a Byte throws ClassCastException.
                return String.format("%02x", Arrays.copyOf(new Object[]{b}, 1));
        }
    }
}
