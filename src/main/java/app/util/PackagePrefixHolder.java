package app.util;

import base.PackageAnchor;

/**
 * Only the static initializer does work here; it computes a package-name prefix and discards it.
 */
public final class PackagePrefixHolder {
    public static final int DEFAULT = 0;

    static {
        // Computes the anchor class's package prefix; the result is not kept.
        PackageAnchor.class.getName().substring(0, PackageAnchor.class.getName().lastIndexOf('.') + 1);
    }
}
