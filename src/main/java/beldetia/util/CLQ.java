package beldetia.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Command-line reader. Each look-up takes the words of its option, so that the look-up of
 * the input files (empty short name), made last, also takes the words that no option took.
 */
public class CLQ {

    private final String[] args;
    private final boolean[] taken;

    /** @param usage the usage text (not used in look-ups) */
    public CLQ(String[] args, String usage) {
        this.args = args;
        this.taken = new boolean[args.length];
    }

    /**
     * Looks up an option that takes count words, its name included (1: a flag).
     * @param description help text (not used in look-ups)
     * @param required the option must be given
     * @param hidden left out of the help (not used in look-ups)
     * @return null when the option is absent
     */
    public Parameter lookup(String shortName, String longName, String description, int count,
            boolean required, boolean hidden) {
        int at = find(shortName, longName, required);
        return at < 0 ? null : take(at, Math.min(at + count, args.length));
    }

    /**
     * Looks up an option that takes the words after it up to the next one that starts with '-'.
     * With an empty short name it also takes the words that no option took.
     * @return null when the option is absent and no word is left for it
     */
    public Parameter lookup(String shortName, String longName, String description,
            boolean required, boolean hidden) {
        int at = find(shortName, longName, required);
        int end = at + 1;
        while (at >= 0 && end < args.length && !args[end].startsWith("-")) {
            end++;
        }
        Parameter parameter = at < 0 ? new Parameter() : take(at, end);
        for (int i = 0; shortName.isEmpty() && i < args.length; i++) {
            if (!taken[i]) {
                taken[i] = true;
                parameter.values.add(args[i]);
            }
        }
        return at < 0 && parameter.size() == 0 ? null : parameter;
    }

    private int find(String shortName, String longName, boolean required) {
        for (int i = 0; i < args.length; i++) {
            if (!taken[i] && ((!shortName.isEmpty() && args[i].equals(shortName)) || args[i].equals(longName))) {
                return i;
            }
        }
        if (required) { throw new IllegalArgumentException("Missing option: " + longName); }
        return -1;
    }

    private Parameter take(int from, int to) {
        Parameter parameter = new Parameter();
        for (int i = from; i < to; i++) {
            taken[i] = true;
            if (i > from) {
                parameter.values.add(args[i]);
            }
        }
        return parameter;
    }

    /** The values of an option, its name left out. */
    public static class Parameter {

        private final List<String> values = new ArrayList<>();

        public String getString() {
            return getString(0);
        }

        public String getString(int i) {
            return values.get(i);
        }

        public int size() {
            return values.size();
        }
    }
}
