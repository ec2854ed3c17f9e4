/*
 * A single-method callback that takes one value and returns nothing, so a lambda can implement it.
 */
package ru.pelraro.mrgservice.utils.optional;

public interface Consumer<T> {
    void accept(T value);
}
