/*
 * Fixed int arrays of attribute ids, each in strictly ascending numeric order with smaller ids
 * first. A styled lookup reads values back by an entry's position in its array, not by the id's
 * value. The arrays are independent, so the same id can appear in several of them; for example,
 * 2130968836 is in ATTRS_B, ATTRS_D, ATTRS_H and ATTRS_K.
 */
package app.ui.compat;

/*
 * Attribute id arrays used for styled attribute lookups.
 */
public final class AttrIds {

    /**
     * Styled attribute lookups on Android expect the id list sorted ascending. A new id must
     * therefore go in its sorted place, and that shifts the index of every entry after it in that
     * array.
     */
    public static final int[] ATTRS_A = {
            2130969020,
            2130969021
    };
    /**
     * Ten entries; index 9 holds 2130969055, the only one past 2130968949.
     */
    public static final int[] ATTRS_B = {
            2130968836,
            2130968935,
            2130968937,
            2130968939,
            2130968940,
            2130968944,
            2130968945,
            2130968946,
            2130968949,
            2130969055
    };
    public static final int[] ATTRS_C = {
            2130968647,
            2130968648,
            2130968650,
            2130968651
    };
    public static final int[] ATTRS_D = {
            2130968640,
            2130968641,
            2130968655,
            2130968836,
            2130968855,
            2130968856,
            2130968904,
            2130968912,
            2130969051,
            2130969127,
            2130969150,
            2130969172,
            2130969330
    };
    public static final int[] ATTRS_E = {
            2130968646
    };
    public static final int[] ATTRS_F = {
            16843017,
            16843264,
            2130968895
    };
    /**
     * Sixteen entries. The four smallest ids take indexes 0–3, so 2130968640 sits at index 4, not
     * 0.
     */
    public static final int[] ATTRS_G = {
            16843191,
            16843192,
            16843193,
            16843194,
            2130968640,
            2130968641,
            2130968783,
            2130968913,
            2130968916,
            2130968917,
            2130968918,
            2130968920,
            2130968921,
            2130969150,
            2130969202,
            2130969203
    };
    public static final int[] ATTRS_H = {
            16842964,
            16842973,
            16843039,
            2130968836,
            2130968899,
            2130968935,
            2130968936,
            2130968938,
            2130968940,
            2130968943,
            2130968946,
            2130969055
    };
    public static final int[] ATTRS_I = {
            2130968933
    };
    public static final int[] ATTRS_J = {
            2130968649
    };
    public static final int[] ATTRS_K = {
            16843039,
            2130968836,
            2130969048
    };
    public static final int[] ATTRS_L = {
            16842754,
            16842994,
            16843087
    };
    /**
     * Twenty-five entries with a gap: 2130969237 is absent, so 2130969238 is at index 22, not 23.
     * An index therefore can't be computed as an id minus 2130969215.
     */
    public static final int[] ATTRS_M = {
            2130969215,
            2130969216,
            2130969217,
            2130969218,
            2130969219,
            2130969220,
            2130969221,
            2130969222,
            2130969223,
            2130969224,
            2130969225,
            2130969226,
            2130969227,
            2130969228,
            2130969229,
            2130969230,
            2130969231,
            2130969232,
            2130969233,
            2130969234,
            2130969235,
            2130969236,
            2130969238,
            2130969239,
            2130969240
    };
    /**
     * Twenty-eight entries, the largest array here; the last index, 27, holds 2130969112.
     */
    public static final int[] ATTRS_N = {
            16842906,
            16843088,
            2130968661,
            2130968662,
            2130968663,
            2130968664,
            2130968665,
            2130968666,
            2130968667,
            2130968668,
            2130968669,
            2130968784,
            2130968785,
            2130968786,
            2130968787,
            2130968840,
            2130968841,
            2130968901,
            2130968902,
            2130968903,
            2130968907,
            2130968908,
            2130968909,
            2130969108,
            2130969109,
            2130969110,
            2130969111,
            2130969112
    };
    public static final int[] ATTRS_O = {
            16842804,
            2130968837,
            2130968838
    };
}
