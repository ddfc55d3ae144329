/*
 * Base class whose toString() returns the name of the subclass's first directly declared generic
 * interface, with the function-package prefix stripped. The subclass must declare an interface
 * itself, or the index-0 lookup throws. It also requires b_2.a to be non-null.
 */
package jc;

import java.io.Serializable;
import java.util.Objects;

import n1.w;

@SuppressWarnings({"unused", "SameReturnValue"})
public abstract class a_2<R> implements Serializable
{
    @Override
    public final String toString()
    {
        Objects.requireNonNull(b_2.a);
        String unbarePackageLambdaClassName = this.getClass().getGenericInterfaces()[0].toString();

        // Drops the "kotlin.jvm.functions." prefix from the interface name.
        if (unbarePackageLambdaClassName.startsWith("kotlin.jvm.functions."))
        {
            // 21 is the length of the prefix, so "kotlin.jvm.functions.Function1<...>" becomes
            // "Function1<...>".
            unbarePackageLambdaClassName = unbarePackageLambdaClassName.substring(21);
        }

        w.d(unbarePackageLambdaClassName, "renderLambdaToString(this)");
        return unbarePackageLambdaClassName;
    }
}
