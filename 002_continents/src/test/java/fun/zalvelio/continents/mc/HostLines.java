package fun.zalvelio.continents.mc;

import java.util.ArrayList;
import java.util.List;

import standin.host.Host;

/** Console lines run on the host by the tests. */
final class HostLines {
    private HostLines() {
    }

    /** Runs the lines; what was printed, one line each. */
    static String run(Host host, String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            // One console line may print several lines. All of them are kept in call order.
            out.addAll(host.run(line));
        }
        return String.join("\n", out);
    }

    /** How many printed lines hold the text. */
    static long count(String out, String text) {
        // This counts lines, not occurrences: a line holding the text twice counts once.
        return out.lines().filter(l -> l.contains(text)).count();
    }
}
