/*
 * Serializable holder for one value a; toString prints "null" when a is null.
 */
package kotlin.jvm.internal;

import java.io.Serializable;

public final class l_2 implements Serializable {
    public Serializable a;

    @Override
    public final String toString() {
        return String.valueOf(this.a);
    }
}
