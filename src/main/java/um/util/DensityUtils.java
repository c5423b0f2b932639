package um.util;

public class DensityUtils {
    /** Density-independent pixels to pixels, rounded. */
    public static int dpToPx(float dp) {
        return (int) (dp * AdUtils.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
