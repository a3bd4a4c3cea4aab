package app.backup;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;

/**
 * Description of one sidecar rule: which file names match,
 * how to derive base names from the matched file and which extensions
 * to look for.
 */
public final class SidecarRule {
    public final Regex pattern;
    /**
     * True only for the iPhone Live Photo and RAW rules.
     */
    public final boolean primary;
    public final Function1 baseNameExtractor;
    /**
     * Tried in list order. The first extension that exists in the folder wins.
     */
    public final List extensions;

    public SidecarRule(String label, Regex pattern, boolean primary, Function1 baseNameExtractor, List extensions) {
        this.pattern = pattern;
        this.primary = primary;
        this.baseNameExtractor = baseNameExtractor;
        this.extensions = extensions;
    }
}
