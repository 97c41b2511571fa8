/*
 * Adds one method, a, returning a Class, to M1.d_2.
 */
package kotlin.jvm.internal;

public interface d_2 extends M1.d_2 {
    Class a();
}
