package org.fenmevex.moml.core.framework;

/** Makes the worker of MOMLMisc.runOnThreadAndWait: it stores the result and wakes the waiter. */
public final class ResultRunnableFactory {
    private final Object[] result;

    public ResultRunnableFactory(Object[] result) {
        this.result = result;
    }

    public Runnable createRunnable(final ResultProducer producer, final Object lock) {
        return new Runnable() {
            @Override
            public void run() {
                Object value = producer.produce();
                synchronized (lock) {
                    result[0] = value;
                    lock.notify();
                }
            }
        };
    }
}
