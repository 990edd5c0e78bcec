/*
 * Holds a table of integer constants with no behaviour. Scalar fields named ID_ plus a letter and
 * an optional digit sit beside int arrays named STYLEABLE_ plus a similar suffix. No code here
 * reads these members or ties them to each other, so callers reach them by class name and pair
 * them however their own code decides. The scalar fields are compile-time constants, which other
 * classes copy in when they are compiled. The arrays are built once, when the class is first
 * initialised, and every reader then shares them.
 */
package unnamed;

/**
 * Declared final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * default one, but every member is static and an instance would carry no state of its own.
 */
public final class ResourceIds {
	/**
	 * Each ID_ field is a static final int set from a literal, which Java treats as a compile-time
	 * constant. A class that reads it gets the number copied in at its own compile time. Changing
	 * a value here therefore reaches a caller only after that caller is recompiled as well.
	 */
	public static final int ID_A0 = 0;
	public static final int ID_A1 = 4;
	/**
	 * Numbers repeat across names: ID_A0, ID_B2, ID_D, ID_F6 and many more all hold 0. A number
	 * alone therefore cannot say which field it came from. Two fields with equal values cannot
	 * both be case labels in one switch, since Java rejects duplicate labels at compile time, as
	 * it would for case ID_A0 together with case ID_B2.
	 */
	public static final int ID_A3 = 1;
	public static final int ID_A4 = 15;
	public static final int ID_A5 = 2;
	public static final int ID_A6 = 9;
	/**
	 * The fields ending in 7 climb by one per letter from here: 45, 46, 47, 48, 49, 50 and 51 at
	 * ID_G7. They then jump to 54 at ID_H7, so no value can be worked out by adding one to its
	 * neighbour; read each literal as written.
	 */
	public static final int ID_A7 = 45;
	public static final int ID_B0 = 2;
	public static final int ID_B1 = 5;
	public static final int ID_B2 = 0;
	public static final int ID_B3 = 2;
	public static final int ID_B4 = 16;
	public static final int ID_B5 = 3;
	public static final int ID_B6 = 10;
	public static final int ID_B7 = 46;
	public static final int ID_C0 = 3;
	public static final int ID_C1 = 6;
	public static final int ID_C2 = 1;
	public static final int ID_C3 = 3;
	public static final int ID_C4 = 17;
	public static final int ID_C5 = 4;
	public static final int ID_C6 = 12;
	public static final int ID_C7 = 47;
	/**
	 * Fields with a bare letter and no digit count 0 at ID_D up to 6 at ID_J. They start again at
	 * 0 with ID_L, so equal numbers under different names are ordinary in this table.
	 */
	public static final int ID_D = 0;
	public static final int ID_D0 = 4;
	public static final int ID_D1 = 7;
	public static final int ID_D2 = 2;
	public static final int ID_D3 = 4;
	public static final int ID_D4 = 18;
	public static final int ID_D5 = 5;
	public static final int ID_D6 = 14;
	public static final int ID_D7 = 48;
	public static final int ID_E = 1;
	public static final int ID_E0 = 5;
	public static final int ID_E1 = 8;
	public static final int ID_E3 = 5;
	public static final int ID_E4 = 19;
	public static final int ID_E5 = 6;
	public static final int ID_E7 = 49;
	public static final int ID_F = 2;
	public static final int ID_F0 = 6;
	public static final int ID_F1 = 9;
	public static final int ID_F3 = 6;
	public static final int ID_F4 = 20;
	public static final int ID_F5 = 7;
	public static final int ID_F6 = 0;
	public static final int ID_F7 = 50;
	public static final int ID_G = 3;
	public static final int ID_G0 = 7;
	public static final int ID_G1 = 10;
	public static final int ID_G3 = 7;
	public static final int ID_G7 = 51;
	public static final int ID_H = 4;
	public static final int ID_H0 = 8;
	public static final int ID_H1 = 11;
	public static final int ID_H2 = 0;
	public static final int ID_H3 = 8;
	public static final int ID_H6 = 0;
	/**
	 * Here the ending-7 run skips 52 and 53. Code that steps through these values by incrementing
	 * would land on numbers no field holds.
	 */
	public static final int ID_H7 = 54;
	public static final int ID_I = 5;
	public static final int ID_I0 = 9;
	public static final int ID_I1 = 12;
	public static final int ID_I2 = 1;
	public static final int ID_I3 = 9;
	public static final int ID_I6 = 1;
	public static final int ID_I7 = 55;
	public static final int ID_J = 6;
	public static final int ID_J0 = 10;
	public static final int ID_J1 = 13;
	public static final int ID_J2 = 2;
	public static final int ID_J6 = 2;
	public static final int ID_J7 = 56;
	public static final int ID_K0 = 11;
	public static final int ID_K1 = 14;
	public static final int ID_K3 = 0;
	public static final int ID_K6 = 3;
	public static final int ID_K7 = 57;
	public static final int ID_L = 0;
	public static final int ID_L0 = 12;
	public static final int ID_L1 = 15;
	public static final int ID_L3 = 1;
	public static final int ID_L4 = 0;
	public static final int ID_L5 = 0;
	public static final int ID_L6 = 4;
	public static final int ID_L7 = 58;
	public static final int ID_M = 1;
	public static final int ID_M0 = 13;
	public static final int ID_M1 = 16;
	public static final int ID_M3 = 2;
	public static final int ID_M6 = 5;
	public static final int ID_M7 = 59;
	public static final int ID_N = 2;
	public static final int ID_N0 = 14;
	public static final int ID_N3 = 3;
	public static final int ID_N4 = 0;
	public static final int ID_N5 = 0;
	public static final int ID_N6 = 6;
	public static final int ID_N7 = 60;
	public static final int ID_O = 3;
	public static final int ID_O0 = 15;
	public static final int ID_O1 = 0;
	public static final int ID_O3 = 4;
	public static final int ID_O5 = 1;
	public static final int ID_O6 = 7;
	public static final int ID_O7 = 61;
	public static final int ID_P = 4;
	public static final int ID_P0 = 16;
	public static final int ID_P1 = 1;
	public static final int ID_P3 = 8;
	public static final int ID_P5 = 2;
	public static final int ID_P6 = 8;
	public static final int ID_Q = 5;
	public static final int ID_Q0 = 17;
	public static final int ID_Q2 = 0;
	public static final int ID_Q3 = 9;
	public static final int ID_Q4 = 0;
	public static final int ID_Q6 = 9;
	/**
	 * The ending-7 count that reached 61 at ID_O7 restarts at 0 here and runs to 2 at ID_S7. P, T
	 * and U have no ending-7 field, and the count restarts at 0 again with ID_V7.
	 */
	public static final int ID_Q7 = 0;
	public static final int ID_R = 6;
	public static final int ID_R0 = 18;
	public static final int ID_R4 = 1;
	public static final int ID_R5 = 0;
	public static final int ID_R6 = 10;
	public static final int ID_R7 = 1;
	public static final int ID_S = 7;
	public static final int ID_S0 = 19;
	public static final int ID_S2 = 0;
	public static final int ID_S3 = 0;
	public static final int ID_S4 = 2;
	public static final int ID_S5 = 1;
	public static final int ID_S6 = 11;
	public static final int ID_S7 = 2;
	public static final int ID_T = 8;
	public static final int ID_T0 = 20;
	public static final int ID_T2 = 1;
	public static final int ID_T3 = 1;
	public static final int ID_T4 = 3;
	public static final int ID_T5 = 2;
	public static final int ID_T6 = 12;
	public static final int ID_U = 9;
	public static final int ID_U0 = 21;
	public static final int ID_U2 = 2;
	public static final int ID_U4 = 4;
	public static final int ID_U5 = 3;
	public static final int ID_U6 = 13;
	public static final int ID_V = 10;
	public static final int ID_V0 = 22;
	public static final int ID_V2 = 3;
	public static final int ID_V3 = 0;
	public static final int ID_V4 = 5;
	public static final int ID_V5 = 4;
	public static final int ID_V6 = 14;
	/**
	 * Second restart of the ending-7 count. ID_V7 through ID_Z7 run 0 to 4, overlapping the 0 to 2
	 * already held by ID_Q7 through ID_S7.
	 */
	public static final int ID_V7 = 0;
	public static final int ID_W0 = 23;
	public static final int ID_W1 = 1;
	public static final int ID_W2 = 4;
	public static final int ID_W3 = 1;
	public static final int ID_W4 = 6;
	public static final int ID_W5 = 5;
	public static final int ID_W6 = 15;
	public static final int ID_W7 = 1;
	public static final int ID_X = 0;
	public static final int ID_X0 = 24;
	public static final int ID_X1 = 2;
	public static final int ID_X2 = 5;
	public static final int ID_X4 = 7;
	public static final int ID_X5 = 6;
	public static final int ID_X6 = 16;
	public static final int ID_X7 = 2;
	public static final int ID_Y = 1;
	public static final int ID_Y0 = 25;
	public static final int ID_Y1 = 3;
	public static final int ID_Y2 = 6;
	public static final int ID_Y3 = 0;
	public static final int ID_Y4 = 8;
	public static final int ID_Y5 = 7;
	public static final int ID_Y6 = 17;
	public static final int ID_Y7 = 3;
	public static final int ID_Z = 2;
	public static final int ID_Z0 = 26;
	public static final int ID_Z1 = 4;
	public static final int ID_Z2 = 7;
	public static final int ID_Z3 = 1;
	public static final int ID_Z4 = 9;
	public static final int ID_Z5 = 8;
	public static final int ID_Z6 = 18;
	public static final int ID_Z7 = 4;
	/**
	 * Lower-case suffixes name separate fields from upper-case ones, because Java names are
	 * case-sensitive. ID_a0 is 3 while ID_A0 is 0. Where both spellings exist, a slip in case
	 * picks a different number instead of failing to compile.
	 */
	public static final int ID_a0 = 3;
	public static final int ID_a1 = 27;
	public static final int ID_a3 = 8;
	public static final int ID_a6 = 9;
	/**
	 * The lower-case ending-7 fields count up from 19 here, one per letter, to ID_z7 at 44. ID_A7
	 * then carries on at 45, so across both cases this run covers 19 through 61 with the gap at 52
	 * and 53.
	 */
	public static final int ID_a7 = 19;
	public static final int ID_a8 = 5;
	public static final int ID_b0 = 4;
	public static final int ID_b1 = 28;
	public static final int ID_b2 = 0;
	public static final int ID_b3 = 9;
	public static final int ID_b4 = 0;
	public static final int ID_b5 = 2;
	public static final int ID_b6 = 10;
	public static final int ID_b7 = 20;
	public static final int ID_b8 = 6;
	public static final int ID_c0 = 5;
	public static final int ID_c1 = 29;
	public static final int ID_c2 = 1;
	public static final int ID_c3 = 10;
	public static final int ID_c4 = 1;
	public static final int ID_c5 = 3;
	public static final int ID_c6 = 11;
	public static final int ID_c7 = 21;
	public static final int ID_d0 = 6;
	public static final int ID_d1 = 30;
	public static final int ID_d3 = 11;
	public static final int ID_d6 = 12;
	public static final int ID_d7 = 22;
	public static final int ID_e0 = 7;
	public static final int ID_e1 = 31;
	public static final int ID_e2 = 0;
	public static final int ID_e3 = 12;
	public static final int ID_e4 = 0;
	public static final int ID_e5 = 0;
	public static final int ID_e6 = 13;
	public static final int ID_e7 = 23;
	public static final int ID_f0 = 8;
	public static final int ID_f1 = 32;
	public static final int ID_f2 = 1;
	public static final int ID_f3 = 13;
	public static final int ID_f4 = 1;
	public static final int ID_f5 = 2;
	public static final int ID_f6 = 14;
	public static final int ID_f7 = 24;
	public static final int ID_g0 = 9;
	public static final int ID_g1 = 33;
	public static final int ID_g2 = 2;
	public static final int ID_g3 = 14;
	public static final int ID_g4 = 2;
	public static final int ID_g5 = 3;
	public static final int ID_g6 = 15;
	public static final int ID_g7 = 25;
	public static final int ID_h0 = 10;
	public static final int ID_h1 = 34;
	public static final int ID_h2 = 3;
	public static final int ID_h3 = 15;
	public static final int ID_h5 = 4;
	public static final int ID_h6 = 16;
	public static final int ID_h7 = 26;
	public static final int ID_i0 = 11;
	public static final int ID_i1 = 35;
	public static final int ID_i2 = 4;
	public static final int ID_i3 = 16;
	public static final int ID_i5 = 5;
	public static final int ID_i6 = 17;
	public static final int ID_i7 = 27;
	public static final int ID_j1 = 36;
	public static final int ID_j2 = 5;
	/**
	 * ID_i3 is 16 and ID_j3 is 19, skipping 17 and 18, and ID_k3 follows at 20. Together with the
	 * step from ID_j1 at 36 to ID_k1 at 38, this shows no series here is a dense count.
	 */
	public static final int ID_j3 = 19;
	public static final int ID_j5 = 6;
	public static final int ID_j6 = 18;
	public static final int ID_j7 = 28;
	public static final int ID_k0 = 0;
	public static final int ID_k1 = 38;
	public static final int ID_k2 = 6;
	public static final int ID_k3 = 20;
	public static final int ID_k5 = 7;
	public static final int ID_k6 = 19;
	public static final int ID_k7 = 29;
	public static final int ID_l = 0;
	public static final int ID_l0 = 1;
	public static final int ID_l1 = 39;
	public static final int ID_l2 = 7;
	public static final int ID_l4 = 0;
	public static final int ID_l5 = 8;
	public static final int ID_l6 = 20;
	public static final int ID_l7 = 30;
	public static final int ID_m = 1;
	public static final int ID_m0 = 2;
	public static final int ID_m1 = 40;
	public static final int ID_m2 = 8;
	public static final int ID_m3 = 0;
	public static final int ID_m4 = 1;
	public static final int ID_m5 = 9;
	public static final int ID_m6 = 21;
	public static final int ID_m7 = 31;
	public static final int ID_n = 2;
	public static final int ID_n0 = 3;
	public static final int ID_n2 = 9;
	public static final int ID_n3 = 1;
	public static final int ID_n4 = 2;
	public static final int ID_n5 = 10;
	public static final int ID_n6 = 22;
	public static final int ID_n7 = 32;
	public static final int ID_o = 3;
	public static final int ID_o0 = 4;
	public static final int ID_o1 = 0;
	public static final int ID_o2 = 10;
	public static final int ID_o3 = 2;
	public static final int ID_o4 = 3;
	public static final int ID_o5 = 11;
	public static final int ID_o6 = 23;
	public static final int ID_o7 = 33;
	public static final int ID_p = 4;
	public static final int ID_p0 = 5;
	public static final int ID_p1 = 1;
	public static final int ID_p2 = 11;
	public static final int ID_p4 = 4;
	public static final int ID_p5 = 12;
	public static final int ID_p6 = 24;
	public static final int ID_p7 = 34;
	public static final int ID_q = 5;
	public static final int ID_q0 = 6;
	public static final int ID_q1 = 2;
	public static final int ID_q2 = 12;
	public static final int ID_q3 = 1;
	public static final int ID_q4 = 5;
	public static final int ID_q5 = 13;
	public static final int ID_q7 = 35;
	public static final int ID_r = 6;
	public static final int ID_r0 = 7;
	public static final int ID_r1 = 3;
	/**
	 * ID_q2 is 12 and ID_r2 is 15, another series that skips values, here 13 and 14. Every ID_
	 * value in the class lies between 0 and 61.
	 */
	public static final int ID_r2 = 15;
	public static final int ID_r3 = 2;
	public static final int ID_r4 = 6;
	public static final int ID_r5 = 14;
	public static final int ID_r6 = 0;
	public static final int ID_r7 = 36;
	public static final int ID_s = 7;
	public static final int ID_s0 = 8;
	public static final int ID_s1 = 4;
	public static final int ID_s2 = 16;
	public static final int ID_s3 = 3;
	public static final int ID_s4 = 7;
	public static final int ID_s5 = 15;
	public static final int ID_s6 = 1;
	public static final int ID_s7 = 37;
	public static final int ID_t0 = 9;
	public static final int ID_t1 = 5;
	public static final int ID_t3 = 4;
	public static final int ID_t4 = 8;
	public static final int ID_t5 = 16;
	public static final int ID_t6 = 2;
	public static final int ID_t7 = 38;
	public static final int ID_u0 = 10;
	public static final int ID_u1 = 6;
	public static final int ID_u2 = 0;
	public static final int ID_u3 = 5;
	public static final int ID_u4 = 9;
	public static final int ID_u5 = 17;
	public static final int ID_u6 = 3;
	public static final int ID_u7 = 39;
	public static final int ID_v = 0;
	public static final int ID_v0 = 11;
	public static final int ID_v3 = 6;
	public static final int ID_v4 = 10;
	public static final int ID_v5 = 18;
	public static final int ID_v6 = 4;
	public static final int ID_v7 = 40;
	public static final int ID_w = 1;
	public static final int ID_w1 = 0;
	public static final int ID_w2 = 0;
	public static final int ID_w3 = 7;
	public static final int ID_w4 = 11;
	public static final int ID_w6 = 5;
	public static final int ID_w7 = 41;
	public static final int ID_x1 = 1;
	public static final int ID_x2 = 1;
	public static final int ID_x3 = 8;
	public static final int ID_x4 = 12;
	public static final int ID_x6 = 6;
	public static final int ID_x7 = 42;
	public static final int ID_y0 = 3;
	public static final int ID_y1 = 2;
	public static final int ID_y4 = 13;
	public static final int ID_y5 = 0;
	public static final int ID_y6 = 7;
	public static final int ID_y7 = 43;
	public static final int ID_z1 = 3;
	public static final int ID_z3 = 0;
	public static final int ID_z4 = 14;
	public static final int ID_z5 = 1;
	public static final int ID_z6 = 8;
	public static final int ID_z7 = 44;
	/**
	 * Each STYLEABLE_ field is a public static final int array. final fixes only the reference,
	 * not the elements. The one array made at class initialisation is shared by every caller, so
	 * writing to an element changes what all other readers see. Unlike the ID_ fields, these
	 * arrays are not copied into callers at compile time.
	 */
	public static final int[] STYLEABLE_a = new int[]{2130968652, 2130968659, 2130968660, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852, 2130968853, 2130968907, 2130968937, 2130968938, 2130968967, 2130969027, 2130969033, 2130969039, 2130969040, 2130969043, 2130969055, 2130969072, 2130969125, 2130969164, 2130969275, 2130969289, 2130969290, 2130969394, 2130969397, 2130969481, 2130969491};
	/**
	 * One-element arrays such as this one, STYLEABLE_c, STYLEABLE_t2 and STYLEABLE_H4 accept only
	 * index 0. Any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] STYLEABLE_b = new int[]{16842931};
	public static final int[] STYLEABLE_c = new int[]{16843071};
	/**
	 * Empty array of length 0. Every index into it throws ArrayIndexOutOfBoundsException and a
	 * loop over it runs zero times, so code that reads elements must check length first.
	 */
	public static final int[] STYLEABLE_d = new int[]{};
	/**
	 * Six entries, valid at indices 0 through 5. Its first two values, 2130968652 and 2130968659,
	 * also open STYLEABLE_a, so arrays share values while differing in length and in later
	 * contents.
	 */
	public static final int[] STYLEABLE_e = new int[]{2130968652, 2130968659, 2130968818, 2130969027, 2130969397, 2130969491};
	public static final int[] STYLEABLE_f = new int[]{2130968987, 2130969056};
	/**
	 * Arrays that mix the two sizes of value shown here put the smaller ones first. For example,
	 * 16842994 is at index 0, ahead of 2130968751 and the rest, and the values rise from left to
	 * right.
	 */
	public static final int[] STYLEABLE_g = new int[]{16842994, 2130968751, 2130968752, 2130969114, 2130969115, 2130969160, 2130969357, 2130969361};
	/**
	 * Holds the same six values in the same order as STYLEABLE_H5, yet the two are separate
	 * objects. STYLEABLE_h == STYLEABLE_H5 is false while java.util.Arrays.equals on the pair is
	 * true, and a write to one leaves the other unchanged.
	 */
	public static final int[] STYLEABLE_h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
	public static final int[] STYLEABLE_i = new int[]{16842960, 16843161};
	public static final int[] STYLEABLE_j = new int[]{16843161, 16843849, 16843850, 16843851};
	/**
	 * The value 2130968967 is at index 3 here but at index 1 in STYLEABLE_K and STYLEABLE_W. A
	 * position that is right for one array does not find the same value in another, so each
	 * array's own layout must be used.
	 */
	public static final int[] STYLEABLE_k = new int[]{16842964, 16843919, 16844096, 2130968967, 2130968988, 2130969106, 2130969107, 2130969385};
	public static final int[] STYLEABLE_t = new int[]{2130969379, 2130969380, 2130969382, 2130969383};
	public static final int[] STYLEABLE_u = new int[]{2130969103, 2130969104};
	public static final int[] STYLEABLE_x = new int[]{16843033, 2130969372, 2130969479, 2130969480};
	public static final int[] STYLEABLE_y = new int[]{16843074, 2130969476, 2130969477, 2130969478};
	public static final int[] STYLEABLE_z = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
	/**
	 * A different field from STYLEABLE_a because of case. Its first value, 16842804, also opens
	 * STYLEABLE_z, STYLEABLE_z0, STYLEABLE_d4, STYLEABLE_P7 and STYLEABLE_U7.
	 */
	public static final int[] STYLEABLE_A = new int[]{16842804, 2130968647, 2130968648, 2130968649, 2130968650, 2130968651, 2130968943, 2130968944, 2130968945, 2130968946, 2130968948, 2130968949, 2130968950, 2130968951, 2130968970, 2130969006, 2130969009, 2130969018, 2130969093, 2130969108, 2130969434, 2130969462};
	/**
	 * The longest array in the class, with over a hundred entries, whose values rise strictly from
	 * left to right. Because it is sorted, java.util.Arrays.binarySearch, which requires sorted
	 * input, gives correct results on it.
	 */
	public static final int[] STYLEABLE_B = new int[]{16842839, 16842926, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968629, 2130968635, 2130968636, 2130968637, 2130968638, 2130968646, 2130968681, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968754, 2130968755, 2130968781, 2130968788, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130968837, 2130968838, 2130968845, 2130968860, 2130968913, 2130968914, 2130968915, 2130968939, 2130968941, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130969039, 2130969054, 2130969110, 2130969111, 2130969112, 2130969113, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969222, 2130969223, 2130969224, 2130969274, 2130969276, 2130969294, 2130969296, 2130969297, 2130969298, 2130969341, 2130969342, 2130969343, 2130969344, 2130969369, 2130969370, 2130969406, 2130969445, 2130969447, 2130969448, 2130969449, 2130969451, 2130969452, 2130969453, 2130969454, 2130969457, 2130969458, 2130969493, 2130969494, 2130969495, 2130969496, 2130969514, 2130969538, 2130969539, 2130969540, 2130969541, 2130969542, 2130969543, 2130969544, 2130969545, 2130969546, 2130969547};
	public static final int[] STYLEABLE_C = new int[]{2130968653, 2130968663, 2130968665, 2130969041, 2130969149, 2130969205, 2130969513};
	public static final int[] STYLEABLE_K = new int[]{2130968661, 2130968967, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969034, 2130969216, 2130969218, 2130969219};
	public static final int[] STYLEABLE_W = new int[]{2130968661, 2130968967, 2130969064, 2130969067, 2130969069, 2130969070, 2130969073, 2130969085, 2130969086, 2130969087, 2130969092, 2130969155};
	public static final int[] STYLEABLE_j0 = new int[]{16843840, 2130968661, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968675, 2130968676, 2130968677, 2130969022, 2130969346, 2130969349};
	public static final int[] STYLEABLE_w0 = new int[]{2130968639};
	public static final int[] STYLEABLE_x0 = new int[]{16843071, 16843072, 2130968770, 2130968771, 2130968772, 2130968774, 2130968775, 2130968776, 2130968854, 2130968855, 2130968856, 2130968857, 2130968858};
	public static final int[] STYLEABLE_z0 = new int[]{16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968784, 2130968785, 2130968786, 2130968787, 2130968789, 2130968790, 2130968791, 2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968798, 2130968799, 2130968804, 2130968805, 2130968806, 2130968808, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968979, 2130969032, 2130969044, 2130969048, 2130969315, 2130969346, 2130969349, 2130969355, 2130969459, 2130969463};
	public static final int[] STYLEABLE_n1 = new int[]{2130968783, 2130968800, 2130968801, 2130968802, 2130969345, 2130969362, 2130969363};
	public static final int[] STYLEABLE_v1 = new int[]{2130968821, 2130968822, 2130968859, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130969151, 2130969336, 2130969338, 2130969386, 2130969481, 2130969482, 2130969492};
	public static final int[] STYLEABLE_N1 = new int[]{2130969098, 2130969099};
	public static final int[] STYLEABLE_Q1 = new int[]{16843173, 16843551, 16844359, 2130968640, 2130969089};
	public static final int[] STYLEABLE_R1 = new int[]{16843015, 2130968749, 2130968756, 2130968757};
	public static final int[] STYLEABLE_S1 = new int[]{2130969088, 2130969384};
	public static final int[] STYLEABLE_T1 = new int[]{16842931, 2130969095, 2130969096, 2130969097, 2130969100, 2130969101, 2130969102};
	public static final int[] STYLEABLE_U1 = new int[]{2130968644, 2130968645, 2130968666, 2130968823, 2130968947, 2130969021, 2130969368, 2130969466};
	public static final int[] STYLEABLE_V1 = new int[]{2130968967, 2130968996, 2130969032, 2130969355, 2130969360};
	public static final int[] STYLEABLE_a2 = new int[]{2130968667, 2130968668};
	public static final int[] STYLEABLE_d2 = new int[]{16842766, 2130968661, 2130968662, 2130968680, 2130968967, 2130968979, 2130969004, 2130969005, 2130969032, 2130969042, 2130969150, 2130969287, 2130969315, 2130969346, 2130969349, 2130969355, 2130969510};
	/**
	 * One entry, equal to the first entry of STYLEABLE_a2. Sharing a leading value does not make
	 * one array a view of the other, and each can be changed alone.
	 */
	public static final int[] STYLEABLE_t2 = new int[]{2130968667};
	public static final int[] STYLEABLE_v2 = new int[]{2130969081, 2130969109};
	public static final int[] STYLEABLE_y2 = new int[]{2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015, 2130969016};
	public static final int[] STYLEABLE_z2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969008, 2130969017, 2130969018, 2130969019, 2130969508};
	public static final int[] STYLEABLE_A2 = new int[]{16843017, 16843264, 2130969020};
	public static final int[] STYLEABLE_E2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
	public static final int[] STYLEABLE_F2 = new int[]{16843173, 16844052};
	/**
	 * Holds exactly the last three values of STYLEABLE_K, 2130969216, 2130969218 and 2130969219,
	 * in the same order. Its index 0 matches the third-from-last index of STYLEABLE_K, not its
	 * index 0.
	 */
	public static final int[] STYLEABLE_G2 = new int[]{2130969216, 2130969218, 2130969219};
	public static final int[] STYLEABLE_K2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968938, 2130968940, 2130969154, 2130969354};
	public static final int[] STYLEABLE_L2 = new int[]{16842931, 16842996, 16842997, 16843137};
	public static final int[] STYLEABLE_M2 = new int[]{16843436, 16843437};
	public static final int[] STYLEABLE_N2 = new int[]{2130968654, 2130968655, 2130968656, 2130968657};
	public static final int[] STYLEABLE_O2 = new int[]{2130969127, 2130969128, 2130969129, 2130969130, 2130969131};
	public static final int[] STYLEABLE_P2 = new int[]{16843296};
	public static final int[] STYLEABLE_R2 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968661, 2130968662, 2130968867, 2130968967, 2130969043, 2130969045, 2130969046, 2130969047, 2130969049, 2130969050, 2130969315, 2130969346, 2130969349, 2130969387, 2130969391};
	public static final int[] STYLEABLE_l3 = new int[]{2130968782, 2130969345, 2130969363};
	/**
	 * Ends with 2130969550, the largest literal in the class. It still fits in an int, whose
	 * maximum is 2147483647, so these literals need no long type.
	 */
	public static final int[] STYLEABLE_p3 = new int[]{16843277, 2130968908, 2130968909, 2130968910, 2130968911, 2130969295, 2130969548, 2130969549, 2130969550};
	public static final int[] STYLEABLE_y3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969065, 2130969074, 2130969075, 2130969082, 2130969083, 2130969087};
	public static final int[] STYLEABLE_J3 = new int[]{16843237, 2130968773, 2130968784, 2130968786, 2130969315, 2130969346, 2130969349, 2130969381, 2130969387, 2130969391};
	/**
	 * STYLEABLE_R3 and STYLEABLE_U3 hold the same two values in the same order but are separate
	 * objects. STYLEABLE_K5 holds only the second of them, at index 0.
	 */
	public static final int[] STYLEABLE_R3 = new int[]{2130968756, 2130969511};
	public static final int[] STYLEABLE_U3 = new int[]{2130968756, 2130969511};
	/**
	 * This pair also appears inside STYLEABLE_j0, STYLEABLE_z0, STYLEABLE_d2, STYLEABLE_a5 and
	 * STYLEABLE_G6, each time at a different index. It sits at indices 0 and 1 in STYLEABLE_a5 but
	 * at 11 and 12 in STYLEABLE_j0.
	 */
	public static final int[] STYLEABLE_X3 = new int[]{2130969346, 2130969349};
	public static final int[] STYLEABLE_a4 = new int[]{16844159, 2130969108};
	/**
	 * Equals STYLEABLE_a4 with 16842804 added in front, so each value of a4 sits one position
	 * later here. For example, a4[1] and d4[2] both hold 2130969108.
	 */
	public static final int[] STYLEABLE_d4 = new int[]{16842804, 16844159, 2130969108};
	public static final int[] STYLEABLE_h4 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
	public static final int[] STYLEABLE_i4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968594, 2130968614, 2130968616, 2130968641, 2130968847, 2130969049, 2130969050, 2130969207, 2130969353, 2130969498};
	public static final int[] STYLEABLE_j4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969286, 2130969392};
	public static final int[] STYLEABLE_k4 = new int[]{16842964, 16842973, 16843039, 2130968967, 2130969026, 2130969064, 2130969066, 2130969068, 2130969069, 2130969070, 2130969071, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969084, 2130969087, 2130969155};
	public static final int[] STYLEABLE_G4 = new int[]{16843126, 16843465, 2130969214};
	public static final int[] STYLEABLE_H4 = new int[]{2130969378};
	public static final int[] STYLEABLE_I4 = new int[]{2130969512};
	public static final int[] STYLEABLE_J4 = new int[]{2130969215, 2130969221};
	public static final int[] STYLEABLE_K4 = new int[]{2130969061};
	public static final int[] STYLEABLE_M4 = new int[]{2130968674};
	public static final int[] STYLEABLE_O4 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968811, 2130968846, 2130968912, 2130969023, 2130969051, 2130969094, 2130969291, 2130969292, 2130969339, 2130969340, 2130969393, 2130969403, 2130969515};
	/**
	 * Counts up by one from 2130968862 but leaves out 2130968867, so its ten entries cover eleven
	 * consecutive numbers. From the fifth entry on, the index is one less than the offset from the
	 * first value.
	 */
	public static final int[] STYLEABLE_P4 = new int[]{2130968862, 2130968863, 2130968864, 2130968865, 2130968866, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872};
	public static final int[] STYLEABLE_a5 = new int[]{2130969346, 2130969349, 2130969387, 2130969391};
	public static final int[] STYLEABLE_d5 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969024, 2130969025, 2130969090, 2130969091, 2130969467, 2130969468, 2130969469, 2130969473, 2130969474, 2130969475, 2130969501, 2130969502, 2130969503, 2130969504};
	public static final int[] STYLEABLE_w5 = new int[]{2130969365, 2130969366, 2130969367};
	public static final int[] STYLEABLE_x5 = new int[]{16843039, 2130968615, 2130968642, 2130968658, 2130968661, 2130968662, 2130968967, 2130969147};
	public static final int[] STYLEABLE_G5 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969275};
	public static final int[] STYLEABLE_H5 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
	/**
	 * Its single value also sits at index 1 of STYLEABLE_i and at index 0 of STYLEABLE_j. Equal
	 * values in different arrays stay independent copies.
	 */
	public static final int[] STYLEABLE_I5 = new int[]{16843161};
	public static final int[] STYLEABLE_J5 = new int[]{16843044, 16843045, 16843074, 2130969356, 2130969371, 2130969404, 2130969405, 2130969407, 2130969470, 2130969471, 2130969472, 2130969500, 2130969505, 2130969506};
	public static final int[] STYLEABLE_K5 = new int[]{2130969511};
	public static final int[] STYLEABLE_M5 = new int[]{16842754, 16842994, 16843087};
	/**
	 * Runs by ones from 2130969408 to 2130969433 but leaves out 2130969430, so it holds 25 values,
	 * not 26. Each value after the gap sits one place earlier than its offset suggests: 2130969431
	 * is at index 22, not 23.
	 */
	public static final int[] STYLEABLE_Q5 = new int[]{2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969424, 2130969425, 2130969426, 2130969427, 2130969428, 2130969429, 2130969431, 2130969432, 2130969433};
	public static final int[] STYLEABLE_q6 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969009, 2130969018, 2130969434, 2130969462};
	public static final int[] STYLEABLE_E6 = new int[]{2130969460};
	/**
	 * Holds 62 entries, so valid indices run from 0 to 61. Like STYLEABLE_B its values rise from
	 * left to right, with the three smaller values first.
	 */
	public static final int[] STYLEABLE_G6 = new int[]{16842766, 16842906, 16843088, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968873, 2130968874, 2130968875, 2130968876, 2130968877, 2130968878, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130969028, 2130969029, 2130969030, 2130969031, 2130969035, 2130969036, 2130969037, 2130969038, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969283, 2130969284, 2130969285, 2130969346, 2130969349, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969399, 2130969400, 2130969401};
	public static final int[] STYLEABLE_P7 = new int[]{16842804, 2130968977, 2130968978};
	public static final int[] STYLEABLE_T7 = new int[]{16842927, 16843072, 2130968750, 2130968819, 2130968820, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852, 2130968853, 2130969125, 2130969126, 2130969148, 2130969155, 2130969162, 2130969163, 2130969275, 2130969394, 2130969395, 2130969396, 2130969481, 2130969483, 2130969484, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490};
	public static final int[] STYLEABLE_U7 = new int[]{16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968661};
	public static final int[] STYLEABLE_c8 = new int[]{16842752, 16842970, 2130969217, 2130969220, 2130969464};
	/**
	 * Matches the first three entries of STYLEABLE_d2 except at index 0, where this array has
	 * 16842964 and STYLEABLE_d2 has 16842766. The entries at indices 1 and 2 agree.
	 */
	public static final int[] STYLEABLE_d8 = new int[]{16842964, 2130968661, 2130968662};
	/**
	 * Last array in the class. Its value 16842994 also appears at index 0 of STYLEABLE_g and index
	 * 1 of STYLEABLE_M5, and here it too is at index 1.
	 */
	public static final int[] STYLEABLE_e8 = new int[]{16842960, 16842994, 16842995};
}
