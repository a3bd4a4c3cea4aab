package app.backup;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

// Lists a directory once and caches a map from lower-case names to the real names.
public final class FileIndex implements e1.l_2, Serializable {
    public transient FileIndex reflected;
    public final CompatHolder cache;
    public final boolean topLevel;
    public final int flags;

    public FileIndex(CompatHolder compatHolder) {
        this.cache = compatHolder;
        this.topLevel = false;
        this.flags = 0;
    }

    public final f1.a_2 getOwner() {
        if (this.topLevel) {
            f1.i_2.a.getClass();
            return new f1.f();
        }
        f1.i_2.a.getClass();
        return new f1.b(CompatHolder.class);
    }

    @Override
    public final Object b(Object obj) {
        File file = (File) obj;
        f1.d_2.e(file, "p0");
        HashMap listings = (HashMap) cache.dirListings;
        String absolutePath = file.getAbsolutePath();
        Object cached = listings.get(absolutePath);
        // A listing is read once per absolute path and never refreshed. Files created later are
        // missing until the cache is replaced.
        if (cached == null) {
            String[] list = file.list();
            // list() returns null for a missing or unreadable directory, and that becomes an empty
            // map.
            if (list == null) {
                list = new String[0];
            }
            int capacity = t0.t_2.C(list.length);
            // The capacity is never below 16.
            int initialCapacity = capacity < 16 ? 16 : capacity;
            Map linkedHashMap = new LinkedHashMap<>(initialCapacity);
            for (String str : list) {
                f1.d_2.b(str);
                // Names that differ only in case collapse to one key. The name listed last wins.
                String lowerCase = str.toLowerCase(Locale.ROOT);
                f1.d_2.d(lowerCase, "toLowerCase(...)");
                linkedHashMap.put(lowerCase, str);
            }
            listings.put(absolutePath, linkedHashMap);
            cached = linkedHashMap;
        }
        return (Map) cached;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof FileIndex) {
                FileIndex other = (FileIndex) obj;
                // Equal only when flags, cache and owner all match.
                if (flags == other.flags && cache.equals(other.cache) && getOwner().equals(other.getOwner())) {
                    return true;
                }
            } else if (obj instanceof FileIndex) {
                FileIndex target = this.reflected;
                if (target == null) {
                    f1.i_2.a.getClass();
                    this.reflected = this;
                    target = this;
                }
                return obj.equals(target);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        getOwner();
        // Depends only on the owner plus constants, so it agrees with equals.
        return (getOwner().hashCode() * 31 + 3879) * 31 + 618075482;
    }

    @Override
    public final String toString() {
        FileIndex target = this.reflected;
        if (target == null) {
            f1.i_2.a.getClass();
            this.reflected = this;
            target = this;
        }
        if (target != this) {
            return target.toString();
        }
        // The same fixed text for every instance.
        return "function za (Kotlin reflection is not available)";
    }
}
