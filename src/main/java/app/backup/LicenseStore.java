/*
 * Stand-in for the licence check. The project holds no key and no code format, so no code can be
 * verified here: apply() refuses every code and stored() always answers the free licence. Nothing
 * in a run or a test can make a licence valid.
 */
package app.backup;

import android.content.Context;

public final class LicenseStore {
    private LicenseStore() {
    }

    /** The licence stored on this device: always the free one. */
    public static LicenseInfo stored(Context context) {
        // Gets its answer from MappingFunction kind 2 with the key "free" and casts it to
        // LicenseInfo. The context is not read.
        return (LicenseInfo) new MappingFunction(2).invoke("free");
    }

    /** Applies a licence code: every code is refused and nothing is stored. */
    public static LicenseInfo apply(Context context, String code) {
        // Neither context nor code is read. The result comes from MappingFunction kind 2 with the
        // key "lose", cast to LicenseInfo.
        return (LicenseInfo) new MappingFunction(2).invoke("lose");
    }
}
