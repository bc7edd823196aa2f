package examples;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts one example under Robolectric, the host these examples run in:
 * {@code Run AppStart}, {@code Run RecogResult}.
 */
public class Run {
    public static void main(String[] args) throws Exception {
        // args[0] is a simple class name in package examples; without an argument this throws.
        Result result = new JUnitCore().run(Class.forName("examples." + args[0]));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 1 when any test failed, so scripts can check the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
