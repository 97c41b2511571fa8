/*
 * Abstract serializable base that stores a fixed arity and renders its text from its first generic
 * interface.
 */
package kotlin.jvm.internal;

import java.io.Serializable;

public abstract class j_2 implements Serializable {
    private final int arity;

    public j_2(int i) {
        this.arity = i;
    }

    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        m_2.a.getClass();
        // Requires the subclass to implement at least one interface. Text such as
        // "kotlin.jvm.functions.Function1<...>" loses its 21-character prefix and becomes
        // "Function1<...>".
        String interfaces = getClass().getGenericInterfaces()[0].toString();
        if (interfaces.startsWith("kotlin.jvm.functions.")) {
            interfaces = interfaces.substring(21);
        }
        i_2.d(interfaces, "renderLambdaToString(this)");
        return interfaces;
    }
}
