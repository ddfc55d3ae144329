package jc;

@SuppressWarnings("ConstantConditions")
public final class b_2
{
    public static final c_2 a;
    public static final mc.a_2[] b;

    static
    {
        c_2 lambdaReflectionFactoryTmp;

        // Falls back to the default factory when the full reflection implementation is not available.
        try
        {
            // Uses the full reflection factory when its class is present and can be cast to c_2.
            lambdaReflectionFactoryTmp = (c_2) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        }
        catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e)
        {
            lambdaReflectionFactoryTmp = null;
        }

        // When the full factory is missing or unusable, the plain c_2 is used, so a is never null.
        a = (null == lambdaReflectionFactoryTmp) ? new c_2() : lambdaReflectionFactoryTmp;
        // Shared empty array, so a zero-length value never needs a new allocation.
        b = new mc.a_2[0];
    }
}
