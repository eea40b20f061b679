// Stand-in for Guava's listenablefuture artifact (com.google.guava:listenablefuture, not on the
// compile class path): the future type the CameraX stand-in returns from
// ProcessCameraProvider.getInstance. Same shape as Guava's interface.
package com.google.common.util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {
    void addListener(Runnable listener, Executor executor);
}
