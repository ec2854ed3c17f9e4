/*
 * Holds two values and compares pairs by value, treating null as equal to null. The hash combines
 * both parts with XOR.
 */
package ru.pelraro.mrgservice.util;

public class Pair2<F, S> {
    public final F first;
    public final S second;

    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }

    private boolean objectsEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    @Override
    public boolean equals(Object o) {
        // Any Pair2 can match regardless of its type parameters, since generics are erased at
        // runtime.
        if (!(o instanceof Pair2)) {
            return false;
        }
        Pair2 p = (Pair2) o;
        return objectsEqual(p.first, first) && objectsEqual(p.second, second);
    }

    @Override
    public int hashCode() {
        // With XOR, swapped pairs such as (1, 2) and (2, 1) hash alike, and (5, 5) hashes to 0.
        return (null == first ? 0 : first.hashCode()) ^
                (null == second ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" +
                first + " " + second +
                "}";
    }
}
