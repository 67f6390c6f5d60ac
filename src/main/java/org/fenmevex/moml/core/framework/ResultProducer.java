package org.fenmevex.moml.core.framework;

/** Work that produces one result on another thread (MOMLMisc.runOnThreadAndWait). */
public interface ResultProducer {
    Object produce();
}
