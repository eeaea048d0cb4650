/*
 * Holds a table of integer constants set at declaration: single int values, grouped by name into
 * short numbered runs, and int arrays that each list a set of integer ids. No field is computed or
 * reassigned at run time, so callers read values directly. Each array keeps its ids in strictly
 * ascending order with no repeats, and many ids recur across different arrays. Many int constants
 * share a value, so a value alone does not show which name it came from.
 */
package app.resources;

/**
 * The class is final and declares no constructor, so Java supplies a public no-argument one; only
 * the static fields are of use.
 */
public final class AttributeIds {
    /**
     * Each static final int here has a constant initializer, so Java copies its value into any
     * class that reads it at compile time, and a changed value reaches those classes only when
     * they are recompiled. indexA, indexB and indexC hold 3, 4 and 5, the same values as indexH,
     * indexI and indexJ below, yet each is a separate literal.
     */
    public static final int indexA = 3;
    public static final int indexA0 = 7;
    public static final int indexA1 = 7;
    public static final int indexB = 4;
    public static final int indexB0 = 8;
    public static final int indexB1 = 8;
    public static final int indexC = 5;
    public static final int indexC0 = 9;
    public static final int indexC1 = 9;
    /**
     * D has no plain constant here, only indexD0 and indexD1, both 10.
     */
    public static final int indexD0 = 10;
    public static final int indexD1 = 10;
    /**
     * indexE through indexN form an unbroken run from 0 to 9, one step per letter: E is 0, F is 1,
     * and so on up to N at 9.
     */
    public static final int indexE = 0;
    public static final int indexE0 = 11;
    public static final int indexE1 = 11;
    public static final int indexF = 1;
    public static final int indexF0 = 12;
    public static final int indexF1 = 12;
    public static final int indexG = 2;
    public static final int indexG0 = 13;
    public static final int indexG1 = 13;
    public static final int indexH = 3;
    public static final int indexH0 = 14;
    public static final int indexH1 = 14;
    public static final int indexI = 4;
    public static final int indexI0 = 15;
    public static final int indexI1 = 15;
    public static final int indexJ = 5;
    /**
     * From J onward the 1-suffixed run goes on without a 0 partner, rising by one per letter from
     * indexJ1 at 16 to indexR1 at 24, the largest value among the int constants.
     */
    public static final int indexJ1 = 16;
    public static final int indexK = 6;
    public static final int indexK1 = 17;
    public static final int indexL = 7;
    public static final int indexL1 = 18;
    public static final int indexM = 8;
    public static final int indexM1 = 19;
    public static final int indexN = 9;
    public static final int indexN1 = 20;
    /**
     * indexO1 at 21 fills the step between indexN1 at 20 and indexP1 at 22, though there is no
     * indexO or indexO0.
     */
    public static final int indexO1 = 21;
    /**
     * indexP, indexQ, indexR and indexS restart at 0 and equal their 0-suffixed partners, giving
     * pairs at 0, 1, 2 and 3.
     */
    public static final int indexP = 0;
    public static final int indexP0 = 0;
    public static final int indexP1 = 22;
    public static final int indexQ = 1;
    public static final int indexQ0 = 1;
    public static final int indexQ1 = 23;
    public static final int indexR = 2;
    public static final int indexR0 = 2;
    public static final int indexR1 = 24;
    public static final int indexS = 3;
    public static final int indexS0 = 3;
    /**
     * The 0-suffixed run keeps counting from indexS0 at 3 through indexT0 at 4 up to indexZ0 at
     * 10, so its values 7 to 10 overlap those of indexA0 to indexD0 above.
     */
    public static final int indexT0 = 4;
    public static final int indexU0 = 5;
    public static final int indexV0 = 6;
    /**
     * indexV1, indexW1 and indexX1 start a separate small run at 0, 1 and 2, interleaved with the
     * 0-suffixed run that continues beside them.
     */
    public static final int indexV1 = 0;
    public static final int indexW0 = 7;
    public static final int indexW1 = 1;
    public static final int indexX0 = 8;
    public static final int indexX1 = 2;
    public static final int indexY0 = 9;
    public static final int indexZ0 = 10;
    /**
     * indexLowerA1 is 11, one past indexZ0 at 10, although its name sits with the 1-suffixed
     * group.
     */
    public static final int indexLowerA1 = 11;
    /**
     * The constants from here on form short runs that each restart at 0: indexH2 to indexM2 cover
     * 0 to 5, indexP2 and indexQ2 cover 0 and 1, and indexLowerG1, indexLowerH0 and indexLowerI1
     * are lone zeros.
     */
    public static final int indexLowerG1 = 0;
    public static final int indexH2 = 0;
    public static final int indexLowerH0 = 0;
    public static final int indexI2 = 1;
    public static final int indexLowerI1 = 0;
    public static final int indexJ2 = 2;
    public static final int indexK2 = 3;
    public static final int indexL2 = 4;
    public static final int indexM2 = 5;
    /**
     * Each lower-case pair in this run has equal 0 and 1 forms; for example indexLowerN0 and
     * indexLowerN1 are both 1, and the run stops at indexLowerO0 and indexLowerO1 at 2.
     */
    public static final int indexLowerM0 = 0;
    public static final int indexLowerM1 = 0;
    public static final int indexLowerN0 = 1;
    public static final int indexLowerN1 = 1;
    public static final int indexLowerO0 = 2;
    public static final int indexLowerO1 = 2;
    public static final int indexP2 = 0;
    public static final int indexQ2 = 1;
    /**
     * The lower t to z pairs run from 0 to 6 with equal 0 and 1 forms; indexX2 to indexZ2 at 0, 1
     * and 2 are interleaved with the x, y and z pairs at 4, 5 and 6 but start their own count.
     */
    public static final int indexLowerT0 = 0;
    public static final int indexLowerT1 = 0;
    public static final int indexLowerU0 = 1;
    public static final int indexLowerU1 = 1;
    public static final int indexLowerV0 = 2;
    public static final int indexLowerV1 = 2;
    public static final int indexLowerW0 = 3;
    public static final int indexLowerW1 = 3;
    public static final int indexX2 = 0;
    public static final int indexLowerX0 = 4;
    public static final int indexLowerX1 = 4;
    public static final int indexY2 = 1;
    public static final int indexLowerY0 = 5;
    public static final int indexLowerY1 = 5;
    public static final int indexZ2 = 2;
    public static final int indexLowerZ0 = 6;
    public static final int indexLowerZ1 = 6;
    /**
     * Each array below is built by an array initializer when the class loads and is reached
     * through a public static final field. Because ids are kept in strictly ascending order,
     * adding an id anywhere but the end shifts the position of every later id by one. This array
     * holds 29 ids, the run 2130968792 to 2130968797 among them.
     */
    public static final int[] styleableA = new int[]{2130968640, 2130968642, 2130968643, 2130968792, 2130968793,
            2130968794, 2130968795, 2130968796, 2130968797, 2130968821, 2130968834, 2130968835, 2130968869, 2130968936,
            2130968941, 2130968946, 2130968947, 2130968949, 2130968968, 2130968978, 2130969096, 2130969141, 2130969178,
            2130969182, 2130969183, 2130969263, 2130969266, 2130969354, 2130969364};
    /**
     * styleableB holds one id, which also opens styleableC0 and styleableQ0; styleableC holds one
     * id, which also opens styleableUpperU.
     */
    public static final int[] styleableB = new int[]{16842931};
    public static final int[] styleableC = new int[]{16843071};
    /**
     * Every id here except 2130968764 also appears in styleableA, including the shared first two,
     * 2130968640 and 2130968642, and the shared last, 2130969364.
     */
    public static final int[] styleableD = new int[]{2130968640, 2130968642, 2130968764, 2130968936, 2130969266,
            2130969364};
    public static final int[] styleableE = new int[]{2130968875, 2130968969};
    public static final int[] styleableF = new int[]{16842994, 2130968682, 2130968683, 2130969084, 2130969085,
            2130969138, 2130969232, 2130969233};
    public static final int[] styleableG = new int[]{16842964, 16843919, 16844096, 2130968869, 2130968876, 2130969076};
    public static final int[] styleableN = new int[]{2130969253, 2130969254, 2130969255, 2130969256};
    public static final int[] styleableO = new int[]{2130969072, 2130969073};
    public static final int[] styleableR = new int[]{16843033, 2130969249, 2130969352, 2130969353};
    public static final int[] styleableS = new int[]{16843074, 2130969349, 2130969350, 2130969351};
    /**
     * styleableT, styleableU, styleableUpperV and styleableUpperU1 all begin with the same id,
     * 16842804.
     */
    public static final int[] styleableT = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666,
            16843667};
    public static final int[] styleableU = new int[]{16842804, 2130968634, 2130968635, 2130968636, 2130968637,
            2130968638, 2130968853, 2130968854, 2130968855, 2130968856, 2130968858, 2130968859, 2130968860, 2130968861,
            2130968870, 2130968895, 2130968919, 2130968928, 2130968989, 2130969078, 2130969302, 2130969334};
    /**
     * styleableV is the longest array here at 127 ids; its first two ids are below 17 million and
     * the other 125 are above 2.13 billion, so in sorted order the smaller ids lead.
     */
    public static final int[] styleableV = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580,
            2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589,
            2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
            2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
            2130968609, 2130968610, 2130968613, 2130968614, 2130968615, 2130968616, 2130968617, 2130968633, 2130968660,
            2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968685, 2130968686, 2130968717, 2130968722,
            2130968770, 2130968771, 2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778,
            2130968781, 2130968805, 2130968831, 2130968832, 2130968833, 2130968839, 2130968841, 2130968863, 2130968864,
            2130968866, 2130968867, 2130968868, 2130968946, 2130968962, 2130969080, 2130969081, 2130969082, 2130969083,
            2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094,
            2130969159, 2130969160, 2130969161, 2130969177, 2130969179, 2130969190, 2130969191, 2130969192, 2130969193,
            2130969217, 2130969218, 2130969219, 2130969220, 2130969241, 2130969242, 2130969270, 2130969313, 2130969314,
            2130969315, 2130969316, 2130969318, 2130969319, 2130969320, 2130969321, 2130969329, 2130969330, 2130969366,
            2130969367, 2130969368, 2130969369, 2130969397, 2130969411, 2130969412, 2130969413, 2130969414, 2130969415,
            2130969416, 2130969417, 2130969418, 2130969419, 2130969420};
    public static final int[] styleableW = new int[]{2130968644, 2130968884, 2130968885, 2130968886, 2130968887,
            2130968942};
    /**
     * styleableUpperD and styleableUpperO0 share five ids: 2130968869, 2130968972, 2130968977,
     * 2130968983 and 2130969111. 2130968869 recurs in six arrays: styleableA, styleableG, this
     * one, styleableF0, styleableUpperO0 and styleableL1.
     */
    public static final int[] styleableUpperD = new int[]{2130968869, 2130968972, 2130968974, 2130968976, 2130968977,
            2130968981, 2130968982, 2130968983, 2130968988, 2130969111};
    public static final int[] styleableUpperO = new int[]{2130968651, 2130968652, 2130968654, 2130968655};
    public static final int[] styleableUpperT = new int[]{2130968620};
    public static final int[] styleableUpperU = new int[]{16843071, 16843072, 2130968696, 2130968697, 2130968698,
            2130968699, 2130968700, 2130968701, 2130968798, 2130968799, 2130968800, 2130968801, 2130968802};
    public static final int[] styleableUpperV = new int[]{16842804, 16842923, 16843039, 16843087, 16843237, 2130968719,
            2130968720, 2130968721, 2130968723, 2130968724, 2130968725, 2130968727, 2130968728, 2130968729, 2130968730,
            2130968731, 2130968732, 2130968737, 2130968738, 2130968739, 2130968757, 2130968758, 2130968759, 2130968760,
            2130968761, 2130968762, 2130968763, 2130968940, 2130968950, 2130968954, 2130969204, 2130969229, 2130969331,
            2130969339};
    public static final int[] styleableUpperW = new int[]{2130968718, 2130968733, 2130968734, 2130968735, 2130969234,
            2130969235};
    public static final int[] styleableUpperX = new int[]{2130968767, 2130968768, 2130968803, 2130968877, 2130968878,
            2130968879, 2130968880, 2130968881, 2130968882, 2130968883, 2130969212, 2130969214, 2130969258, 2130969354,
            2130969355, 2130969365};
    public static final int[] styleableUpperY = new int[]{2130969002, 2130969003};
    public static final int[] styleableUpperZ = new int[]{16843173, 16843551, 16844359, 2130968621, 2130968987};
    public static final int[] styleableA0 = new int[]{16843015, 2130968680, 2130968687, 2130968688};
    public static final int[] styleableB0 = new int[]{2130968986, 2130969257};
    public static final int[] styleableC0 = new int[]{16842931, 2130968999, 2130969000, 2130969001, 2130969050,
            2130969063, 2130969064};
    public static final int[] styleableD0 = new int[]{2130968663, 2130968664};
    public static final int[] styleableE0 = new int[]{2130968629, 2130968630, 2130968646, 2130968769, 2130968857,
            2130968932, 2130969240, 2130969345};
    public static final int[] styleableF0 = new int[]{2130968644, 2130968645, 2130968659, 2130968869, 2130968888,
            2130968889, 2130968940, 2130968948, 2130969106, 2130969181, 2130969204, 2130969229, 2130969395};
    public static final int[] styleableG0 = new int[]{2130968650};
    public static final int[] styleableI0 = new int[]{2130968979, 2130969079};
    public static final int[] styleableJ0 = new int[]{2130968920, 2130968921, 2130968922, 2130968923, 2130968924,
            2130968925, 2130968926};
    public static final int[] styleableK0 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968918,
            2130968927, 2130968928, 2130968929, 2130969385};
    public static final int[] styleableL0 = new int[]{16843017, 16843264, 2130968930};
    public static final int[] styleableP0 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968835,
            2130968840, 2130969110, 2130969228};
    public static final int[] styleableQ0 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] styleableR0 = new int[]{16843436, 16843437};
    /**
     * styleableS0 opens with four consecutive ids, 16843191 to 16843194, and ends with 2130969259
     * and 2130969260, which make up the whole of styleableUpperJ0 on the next line.
     */
    public static final int[] styleableS0 = new int[]{16843191, 16843192, 16843193, 16843194, 2130968644, 2130968645,
            2130968807, 2130968949, 2130968951, 2130968952, 2130968953, 2130968955, 2130968956, 2130969204, 2130969259,
            2130969260};
    public static final int[] styleableUpperJ0 = new int[]{2130969259, 2130969260};
    /**
     * styleableUpperK0 begins with the same two ids, 2130968663 and 2130968664, that make up
     * styleableD0; its 2130969294 is the id skipped inside styleableS1.
     */
    public static final int[] styleableUpperK0 = new int[]{2130968663, 2130968664, 2130968726, 2130968736, 2130968740,
            2130968770, 2130968771, 2130968777, 2130968778, 2130968780, 2130968868, 2130968898, 2130969100, 2130969101,
            2130969142, 2130969213, 2130969237, 2130969294, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307,
            2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969317, 2130969322, 2130969323, 2130969333};
    public static final int[] styleableUpperL0 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * styleableUpperM0 and styleableUpperL0 share five ids, 16842766, 16842960, 16843156, 16843230
     * and 16843231, while 16843232 from styleableUpperL0 is absent here.
     */
    public static final int[] styleableUpperM0 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
            16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968612,
            2130968622, 2130968791, 2130968955, 2130968956, 2130969145, 2130969224, 2130969370};
    public static final int[] styleableUpperN0 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056,
            16843057, 2130969180, 2130969261};
    public static final int[] styleableUpperO0 = new int[]{16842964, 16842973, 16843039, 2130968869, 2130968935,
            2130968972, 2130968973, 2130968975, 2130968977, 2130968980, 2130968983, 2130969111};
    public static final int[] styleableB1 = new int[]{16843126, 16843465, 2130969153};
    public static final int[] styleableC1 = new int[]{2130969252};
    public static final int[] styleableD1 = new int[]{2130969155, 2130969158};
    public static final int[] styleableE1 = new int[]{16842948, 16842987, 16842993, 2130968890, 2130968891, 2130968892,
            2130968893, 2130968894, 2130968997, 2130969203, 2130969239, 2130969250};
    public static final int[] styleableF1 = new int[]{2130968970};
    public static final int[] styleableH1 = new int[]{2130968653};
    public static final int[] styleableJ1 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968757, 2130968782,
            2130968826, 2130968933, 2130968957, 2130968994, 2130969187, 2130969188, 2130969215, 2130969216, 2130969262,
            2130969267, 2130969403};
    public static final int[] styleableK1 = new int[]{2130969237, 2130969238};
    /**
     * 16843039, the first id here, also appears in styleableUpperV, styleableUpperO0 and
     * styleableJ1.
     */
    public static final int[] styleableL1 = new int[]{16843039, 2130968869, 2130969103};
    public static final int[] styleableP1 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969178};
    public static final int[] styleableQ1 = new int[]{16843044, 16843045, 16843074, 2130969231, 2130969243, 2130969268,
            2130969269, 2130969271, 2130969346, 2130969347, 2130969348, 2130969374, 2130969375, 2130969376};
    public static final int[] styleableR1 = new int[]{16842754, 16842994, 16843087};
    /**
     * styleableS1 holds 25 ids running consecutively from 2130969272 to 2130969293, then skips
     * 2130969294 and ends with 2130969295 to 2130969297.
     */
    public static final int[] styleableS1 = new int[]{2130969272, 2130969273, 2130969274, 2130969275, 2130969276,
            2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285,
            2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969295,
            2130969296, 2130969297};
    /**
     * All four ids here above 2.13 billion, 2130968919, 2130968928, 2130969302 and 2130969334,
     * also appear in styleableU in the same order.
     */
    public static final int[] styleableUpperS1 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968919, 2130968928, 2130969302, 2130969334};
    public static final int[] styleableUpperT1 = new int[]{16842906, 16843088, 2130968665, 2130968666, 2130968667,
            2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968808, 2130968809, 2130968810,
            2130968811, 2130968873, 2130968874, 2130968937, 2130968938, 2130968939, 2130968943, 2130968944, 2130968945,
            2130969162, 2130969163, 2130969164, 2130969165, 2130969166};
    public static final int[] styleableUpperU1 = new int[]{16842804, 2130968871, 2130968872};
    /**
     * styleableUpperY1 repeats the run 2130968792 to 2130968797 from styleableA, along with
     * 2130969096, 2130969178, 2130969263 and 2130969354, which styleableA also holds.
     */
    public static final int[] styleableUpperY1 = new int[]{16842927, 16843072, 2130968681, 2130968765, 2130968766,
            2130968792, 2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130969096, 2130969097, 2130969104,
            2130969111, 2130969139, 2130969140, 2130969178, 2130969263, 2130969264, 2130969265, 2130969354, 2130969356,
            2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363};
    public static final int[] styleableUpperZ1 = new int[]{16842752, 16842970, 2130969156, 2130969157, 2130969344};
    /**
     * The last two ids here, 2130968644 and 2130968645, also open styleableF0 and appear in
     * styleableS0.
     */
    public static final int[] styleableA2 = new int[]{16842964, 2130968644, 2130968645};
    /**
     * 16842994, the second id here, also opens styleableF and appears in styleableR1.
     */
    public static final int[] styleableB2 = new int[]{16842960, 16842994, 16842995};
}
