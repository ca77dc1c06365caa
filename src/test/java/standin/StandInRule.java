package standin;

import org.junit.rules.ExternalResource;

/** Starts the stand-in servers before a test class and stops them after it. */
public class StandInRule extends ExternalResource {
    @Override
    protected void before() throws Throwable {
        StandIn.start();
    }

    @Override
    protected void after() {
        StandIn.stop();
    }
}
