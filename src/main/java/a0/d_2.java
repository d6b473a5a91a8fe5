package a0;

/** Linear interpolation helper of LookupInterpolator. */
public final class d_2 {
    /** (end - start) * fraction + base; with base = start, the point at fraction between them. */
    public static float b(float end, float start, float fraction, float base) {
        return (end - start) * fraction + base;
    }
}
