package app.backup;

import java.util.List;

/**
 * Description of one sidecar rule: which file names match,
 * how to derive base names from the matched file and which extensions
 * to look for.
 */
public final class SidecarRule {
    public final k1.e_2 pattern;
    /**
     * True only for the iPhone Live Photo and RAW rules.
     */
    public final boolean primary;
    public final e1.l_2 baseNameExtractor;
    /**
     * Tried in list order. The first extension that exists in the folder wins.
     */
    public final List extensions;

    public SidecarRule(String label, k1.e_2 pattern, boolean primary, e1.l_2 baseNameExtractor, List extensions) {
        this.pattern = pattern;
        this.primary = primary;
        this.baseNameExtractor = baseNameExtractor;
        this.extensions = extensions;
    }
}
