/*
 * Maps a directory File to a map of lower-cased entry names to their real names, caching each
 * listing by absolute path in the HashMap held as CompatHolder.target. A second lookup of the same
 * path reuses the stored map, so later changes on disk are not seen. equals, hashCode and toString
 * take the shape of a Kotlin function reference, keyed on owner, cache holder and flags.
 */
package app.backup;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

// Lists a directory once and caches a map from lower-case names to the real names.
public final class FileIndex implements Function1, Serializable {
    public transient FileIndex reflected;
    /**
     * Its target must be a HashMap of absolute path to listing; instances sharing a holder share
     * the cache.
     */
    public final CompatHolder cache;
    public final boolean topLevel;
    public final int flags;

    public FileIndex(CompatHolder compatHolder) {
        this.cache = compatHolder;
        // topLevel is always false from this constructor, so getOwner returns CompatHolder's
        // class.
        this.topLevel = false;
        this.flags = 0;
    }

    public final KDeclarationContainer getOwner() {
        if (this.topLevel) {
            return Reflection.getOrCreateKotlinPackage(FileIndex.class);
        }
        return Reflection.getOrCreateKotlinClass(CompatHolder.class);
    }

    @Override
    public final Object invoke(Object obj) {
        File file = (File) obj;
        Intrinsics.checkNotNullParameter(file, "p0");
        HashMap listings = (HashMap) cache.target;
        String absolutePath = file.getAbsolutePath();
        Object cached = listings.get(absolutePath);
        if (cached == null) {
            String[] list = file.list();
            // A path that can't be listed is cached as an empty map and is not retried.
            if (list == null) {
                list = new String[0];
            }
            int capacity = MapsKt.mapCapacity(list.length);
            // Capacity is at least 16: 3 names give mapCapacity 5, raised to 16, while 100 names
            // give 134.
            int initialCapacity = capacity < 16 ? 16 : capacity;
            Map linkedHashMap = new LinkedHashMap<>(initialCapacity);
            for (String str : list) {
                Intrinsics.checkNotNull(str);
                // Locale.ROOT keeps case folding independent of the device locale; names that
                // differ only by case collapse, and the later one in list order wins.
                String lowerCase = str.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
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
                // Equal only when flags, cache holder and owner all match.
                if (flags == other.flags && cache.equals(other.cache) && getOwner().equals(other.getOwner())) {
                    return true;
                }
            } else if (obj instanceof FileIndex) {
                FileIndex target = this.reflected;
                if (target == null) {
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
        // Depends only on the owner, so equal instances hash alike.
        return (getOwner().hashCode() * 31 + 3879) * 31 + 618075482;
    }

    @Override
    public final String toString() {
        FileIndex target = this.reflected;
        // An unset reflected becomes this, so the fixed text below is returned.
        if (target == null) {
            this.reflected = this;
            target = this;
        }
        if (target != this) {
            return target.toString();
        }
        return "function za (Kotlin reflection is not available)";
    }
}
