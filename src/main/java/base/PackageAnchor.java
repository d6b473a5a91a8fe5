package base;

/** Marks the base package; PackagePrefixHolder reads its name. */
public final class PackageAnchor {
}
