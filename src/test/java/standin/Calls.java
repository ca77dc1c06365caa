/*
 * Records calls made on callback interfaces so a test can take them in order. of() builds a
 * dynamic proxy, and each call of one of the interface's own methods is queued as its method name
 * followed by its arguments and returns null. next() waits for the oldest entry.
 */
package standin;

import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Makes any callback interface, recording each call's arguments for the test to take in order. */
public final class Calls {
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

    public <T> T of(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods are answered here rather than recorded, so printing or hashing a
            // proxy adds nothing to the queue. equals is identity, hashCode is the identity hash,
            // and toString is the fixed text Calls.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode")
                        ? System.identityHashCode(proxy) : "Calls";
            }
            Object[] call = new Object[args.length + 1];
            call[0] = method.getName();
            System.arraycopy(args, 0, call, 1, args.length);
            calls.add(call);
            return null;
        }));
    }

    /** the next call: its method name, then its arguments */
    public Object[] next() throws InterruptedException {
        Object[] call = calls.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", call);
        return call;
    }

    public boolean isEmpty() {
        return calls.isEmpty();
    }
}
