/*
 * Immutable holder that passes a single argument into Method1_0.run.
 */
package ashy.earl.common.closure;

/**
 * The single argument passed to a Method1_0.
 */
public class Params1<P1> {
    public final P1 p1;

    public Params1(P1 p1) {
        this.p1 = p1;
    }
}
