/*
 * Turns a method object plus its receiver and one argument into a Task that a MessageLoop can run.
 * bind captures the three values in a Closure1_0, and task() wraps them in a fresh Task whose
 * onRun calls Method1_0.run, so each posted Task can be cancelled on its own.
 */
package ashy.earl.common.closure;

import ashy.earl.common.task.Task;

/**
 * Binds a method to its receiver and argument, for posting to a MessageLoop.
 */
public final class Earl {
    private Earl() {
    }

    public static <Self, R, P1> Closure1_0<Self, R, P1> bind(Method1_0<Self, R, P1> method,
                                                             Self self, P1 p1) {
        return new Closure1_0<>(method, self, p1);
    }

    /**
     * A method together with its receiver and argument.
     */
    public static final class Closure1_0<Self, R, P1> {
        private final Method1_0<Self, R, P1> mMethod;
        private final Self mSelf;
        private final P1 mP1;

        Closure1_0(Method1_0<Self, R, P1> method, Self self, P1 p1) {
            mMethod = method;
            mSelf = self;
            mP1 = p1;
        }

        /**
         * A Task that calls method.run(self, new Params1(p1)) each time it runs.
         */
        public Task task() {
            return new Task() {
                @Override
                protected void onRun() {
                    // The method's result R is dropped, and a new Params1 is built on every run.
                    mMethod.run(mSelf, new Params1<>(mP1));
                }
            };
        }
    }
}
