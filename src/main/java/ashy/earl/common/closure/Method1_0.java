/*
 * Describes a one-argument method of Self as an object: subclasses supply run, and the class plus
 * name give readable toString output such as App.load for logs.
 */
package ashy.earl.common.closure;

/**
 * A method of Self taking one argument, written as an anonymous subclass whose run() makes the
 * call. The class and name only describe the method in toString().
 */
public abstract class Method1_0<Self, R, P1> {
    private final Class<Self> mClass;
    private final String mName;

    public Method1_0(Class<Self> clazz, String name) {
        mClass = clazz;
        mName = name;
    }

    public abstract R run(Self self, Params1<P1> p1);

    @Override
    public String toString() {
        return mClass.getSimpleName() + "." + mName;
    }
}
