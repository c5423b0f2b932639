/*
 * Holds the drawable resource ids of four image sequences, each ordered by the number in the
 * resource name. One shared instance is created lazily through a holder class, and every getter
 * hands out that instance's own array rather than a copy, so a change one caller makes to an array
 * is seen by all other callers. Three of the four arrays list their first image twice.
 */
package um.util;

import com.free.vpn.unblock.proxy.surfvpn.R;

/**
 * Animation images resources.
 */
public class ImageResources {

    /**
     * 41 ids: connecting001 appears twice, then connecting002 to connecting040, so the first image
     * fills two slots at the start of the sequence.
     */
    private int[] connectingFrames = {
            R.drawable.connecting001,
            R.drawable.connecting001,
            R.drawable.connecting002,
            R.drawable.connecting003,
            R.drawable.connecting004,
            R.drawable.connecting005,
            R.drawable.connecting006,
            R.drawable.connecting007,
            R.drawable.connecting008,
            R.drawable.connecting009,
            R.drawable.connecting010,
            R.drawable.connecting011,
            R.drawable.connecting012,
            R.drawable.connecting013,
            R.drawable.connecting014,
            R.drawable.connecting015,
            R.drawable.connecting016,
            R.drawable.connecting017,
            R.drawable.connecting018,
            R.drawable.connecting019,
            R.drawable.connecting020,
            R.drawable.connecting021,
            R.drawable.connecting022,
            R.drawable.connecting023,
            R.drawable.connecting024,
            R.drawable.connecting025,
            R.drawable.connecting026,
            R.drawable.connecting027,
            R.drawable.connecting028,
            R.drawable.connecting029,
            R.drawable.connecting030,
            R.drawable.connecting031,
            R.drawable.connecting032,
            R.drawable.connecting033,
            R.drawable.connecting034,
            R.drawable.connecting035,
            R.drawable.connecting036,
            R.drawable.connecting037,
            R.drawable.connecting038,
            R.drawable.connecting039,
            R.drawable.connecting040};

    /**
     * 40 ids, guanggao001 to guanggao040, each once; unlike the other three sequences its first
     * image is not repeated.
     */
    private int[] adFrames= {
            R.drawable.guanggao001,
            R.drawable.guanggao002,
            R.drawable.guanggao003,
            R.drawable.guanggao004,
            R.drawable.guanggao005,
            R.drawable.guanggao006,
            R.drawable.guanggao007,
            R.drawable.guanggao008,
            R.drawable.guanggao009,
            R.drawable.guanggao010,
            R.drawable.guanggao011,
            R.drawable.guanggao012,
            R.drawable.guanggao013,
            R.drawable.guanggao014,
            R.drawable.guanggao015,
            R.drawable.guanggao016,
            R.drawable.guanggao017,
            R.drawable.guanggao018,
            R.drawable.guanggao019,
            R.drawable.guanggao020,
            R.drawable.guanggao021,
            R.drawable.guanggao022,
            R.drawable.guanggao023,
            R.drawable.guanggao024,
            R.drawable.guanggao025,
            R.drawable.guanggao026,
            R.drawable.guanggao027,
            R.drawable.guanggao028,
            R.drawable.guanggao029,
            R.drawable.guanggao030,
            R.drawable.guanggao031,
            R.drawable.guanggao032,
            R.drawable.guanggao033,
            R.drawable.guanggao034,
            R.drawable.guanggao035,
            R.drawable.guanggao036,
            R.drawable.guanggao037,
            R.drawable.guanggao038,
            R.drawable.guanggao039,
            R.drawable.guanggao040};
    /**
     * 21 ids: tianxian001 twice, then tianxian002 to tianxian020.
     */
    private int[] skyFrames = {
            R.drawable.tianxian001,
            R.drawable.tianxian001,
            R.drawable.tianxian002,
            R.drawable.tianxian003,
            R.drawable.tianxian004,
            R.drawable.tianxian005,
            R.drawable.tianxian006,
            R.drawable.tianxian007,
            R.drawable.tianxian008,
            R.drawable.tianxian009,
            R.drawable.tianxian010,
            R.drawable.tianxian011,
            R.drawable.tianxian012,
            R.drawable.tianxian013,
            R.drawable.tianxian014,
            R.drawable.tianxian015,
            R.drawable.tianxian016,
            R.drawable.tianxian017,
            R.drawable.tianxian018,
            R.drawable.tianxian019,
            R.drawable.tianxian020
    };

    /**
     * Same layout as skyFrames: 21 ids, feichuan001 twice, then feichuan002 to feichuan020.
     */
    private int[] planeFrames= {
            R.drawable.feichuan001,
            R.drawable.feichuan001,
            R.drawable.feichuan002,
            R.drawable.feichuan003,
            R.drawable.feichuan004,
            R.drawable.feichuan005,
            R.drawable.feichuan006,
            R.drawable.feichuan007,
            R.drawable.feichuan008,
            R.drawable.feichuan009,
            R.drawable.feichuan010,
            R.drawable.feichuan011,
            R.drawable.feichuan012,
            R.drawable.feichuan013,
            R.drawable.feichuan014,
            R.drawable.feichuan015,
            R.drawable.feichuan016,
            R.drawable.feichuan017,
            R.drawable.feichuan018,
            R.drawable.feichuan019,
            R.drawable.feichuan020};

    /**
     * Returns the single shared instance; the first call loads InstanceHolder, which builds it.
     */
    public static ImageResources getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The JVM initializes this class once, on first use, so concurrent first calls still see one
     * instance and nothing is built before getInstance runs.
     */
    private static class InstanceHolder {
        private static ImageResources instance = new ImageResources();
    }

    /**
     * Returns the field itself, 41 ids long; writing into it changes the frames for every later
     * caller of the singleton.
     */
    public int[] getConnectingFrames() {
        return connectingFrames;
    }

    /**
     * Returns the shared 21-id array itself, with the same sharing as getConnectingFrames.
     */
    public int[] getSkyFrames() {
        return skyFrames;
    }

    /**
     * Returns the shared 21-id array itself, not a copy.
     */
    public int[] getPlaneFrames() {
        return planeFrames;
    }

    /**
     * Returns the shared 40-id array itself; it is the only sequence without a repeated first
     * image.
     */
    public int[] getAdFrames() {
        return adFrames;
    }
}
