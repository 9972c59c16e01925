/*
 * Holds this package's custom permission name as a compile-time string constant.
 */
package bradezo.halloween.dress;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="bradezo.halloween.dress.permission.C2D_MESSAGE";
    }
}
