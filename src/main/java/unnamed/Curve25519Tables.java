/*
 * Builds edwards25519 constants and precomputed base-point tables when the class loads, using
 * BigInteger arithmetic modulo p = 2^255 - 19. The static block derives d, 2d and a square root of
 * -1, recovers the base point's x from y = 4/5, and then fills BASE_TABLE and BASE_SMALL.
 * toPrecomp turns each point into a PrecomputedPoint through toLittleEndian and
 * FieldLimbs.fromBytes. add2 is the affine addition used for every table step.
 */
package unnamed;

import java.lang.reflect.Array;
import java.math.BigInteger;

public final class Curve25519Tables {
    public static final BigInteger D,
    D2,
    FIELD_PRIME,
    SQRT_M1;
    public static final long[] D2_LIMBS,
    D_LIMBS,
    SQRT_M1_LIMBS;
    /**
     * BASE_SMALL[k] holds (2k+1) times the base point B, the odd multiples B, 3B, ..., 15B.
     */
    public static final PrecomputedPoint[] BASE_SMALL = new PrecomputedPoint[8];

    /**
     * BASE_TABLE[i][j] holds (j+1) * 256^i * B: 32 rows of 8 multiples each.
     */
    public static final PrecomputedPoint[][] BASE_TABLE = (PrecomputedPoint[][]) Array.newInstance(PrecomputedPoint.class,
    32, 8);

    static {
        BigInteger prime = BigInteger.valueOf(2L).pow(255).subtract(BigInteger.valueOf(19L));
        FIELD_PRIME = prime;
        BigInteger d = BigInteger.valueOf(-121665L).multiply(BigInteger.valueOf(121666L).modInverse(prime)).mod(prime);
        D = d;
        D2 = BigInteger.valueOf(2L).multiply(d).mod(prime);
        // Raising 2 to (p-1)/4 gives a square root of -1 modulo p.
        SQRT_M1 = BigInteger.valueOf(2L).modPow(prime.subtract(BigInteger.ONE).divide(BigInteger.valueOf(4L)), prime);
        EdwardsPoint base = new EdwardsPoint(null);
        // The base point's y is 4/5 mod p, computed as 4 times the modular inverse of 5.
        base.setY(BigInteger.valueOf(4L).multiply(BigInteger.valueOf(5L).modInverse(FIELD_PRIME)).mod(FIELD_PRIME));
        // x^2 = (y^2 - 1) / (d * y^2 + 1)
        BigInteger xSquared = base.getY().pow(2).subtract(BigInteger.ONE).multiply(D.multiply(base.getY().pow(2)).add(BigInteger.ONE).modInverse(FIELD_PRIME));
        // Exponent (p+3)/8 gives a candidate root because p is 5 mod 8; when its square misses
        // xSquared, the candidate is off by a factor of sqrt(-1), which the next check multiplies
        // in.
        BigInteger x = xSquared.modPow(FIELD_PRIME.add(BigInteger.valueOf(3L)).divide(BigInteger.valueOf(8L)), FIELD_PRIME);
        if (!x.pow(2).subtract(xSquared).mod(FIELD_PRIME).equals(BigInteger.ZERO)) {
            x = x.multiply(SQRT_M1).mod(FIELD_PRIME);
        }
        // Keeps the even root, replacing x by p - x when its low bit is set.
        if (x.testBit(0)) {
            x = FIELD_PRIME.subtract(x);
        }
        base.setX(x);
        D_LIMBS = FieldLimbs.fromBytes(toLittleEndian(D));
        D2_LIMBS = FieldLimbs.fromBytes(toLittleEndian(D2));
        SQRT_M1_LIMBS = FieldLimbs.fromBytes(toLittleEndian(SQRT_M1));
        EdwardsPoint step = base;
        // Each outer pass records step, 2*step, ..., 8*step, then doubles step eight times, so
        // each row starts at 256 times the previous one.
        for (int i = 0; i < 32; i++) {
            EdwardsPoint current = step;
            for (int i2 = 0; i2 < 8; i2++) {
                BASE_TABLE[i][i2] = toPrecomp(current);
                current = add2(current, step);
            }
            for (int i3 = 0; i3 < 8; i3++) {
                step = add2(step, step);
            }
        }
        // doubled is 2B, so adding it each time walks the odd multiples.
        EdwardsPoint doubled = add2(base, base);
        int i4 = 0;
        while (true) {
            PrecomputedPoint[] small = BASE_SMALL;
            if (i4 >= small.length) {
                break;
            }
            small[i4] = toPrecomp(base);
            base = add2(base, doubled);
            i4++;
        }
    }

    /**
     * Affine twisted Edwards addition with a = -1: x3 = (x1*y2 + x2*y1) / (1 + d*x1*x2*y1*y2) and
     * y3 = (y1*y2 + x1*x2) / (1 - d*x1*x2*y1*y2), with division done by modInverse mod p. Passing
     * the same point twice doubles it.
     */
    public static EdwardsPoint add2(EdwardsPoint left, EdwardsPoint right) {
        EdwardsPoint sum = new EdwardsPoint(null);
        BigInteger d = D;
        BigInteger dxxyy = d.multiply(left.getX().multiply(right.getX()).multiply(left.getY()).multiply(right.getY())).mod(FIELD_PRIME);
        sum.setX(left.getX().multiply(right.getY()).add(right.getX().multiply(left.getY())).multiply(BigInteger.ONE.add(dxxyy).modInverse(FIELD_PRIME)).mod(FIELD_PRIME));
        sum.setY(left.getY().multiply(right.getY()).add(left.getX().multiply(right.getX())).multiply(BigInteger.ONE.subtract(dxxyy).modInverse(FIELD_PRIME)).mod(FIELD_PRIME));
        return sum;
    }

    /**
     * Right-aligns the big-endian toByteArray output in 32 bytes, then swaps the ends to get
     * little-endian order. For example, 1 lands in out[31] and is moved to out[0]. Every value
     * passed here is reduced below p, so it fits in 32 bytes even with a sign byte.
     */
    public static byte[] toLittleEndian(BigInteger value) {
        byte[] out = new byte[32];
        byte[] bytes = value.toByteArray();
        System.arraycopy(bytes, 0, out, 32 - bytes.length, bytes.length);
        for (int i = 0; i < 16; i++) {
            byte b = out[i];
            int i2 = 31 - i;
            out[i] = out[i2];
            out[i2] = b;
        }
        return out;
    }

    /**
     * Encodes a point as (y + x, y - x, 2d*x*y), each reduced mod p and turned into limbs;
     * BigInteger.mod keeps y - x non-negative.
     */
    public static PrecomputedPoint toPrecomp(EdwardsPoint point) {
        BigInteger prime = FIELD_PRIME;
        return new PrecomputedPoint(FieldLimbs.fromBytes(toLittleEndian(point.getY().add(point.getX()).mod(prime))), FieldLimbs.fromBytes(toLittleEndian(point.getY().subtract(point.getX()).mod(prime))), FieldLimbs.fromBytes(toLittleEndian(D2.multiply(point.getX()).multiply(point.getY()).mod(prime))));
    }
}
