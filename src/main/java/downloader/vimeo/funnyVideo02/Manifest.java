/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package downloader.vimeo.funnyVideo02;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="downloader.vimeo.funnyVideo02.permission.C2D_MESSAGE";
    }
}
