/*
 * Two static sets of strings, shared across the process. The getters return the live sets, not
 * copies, and the setters replace the references, so clearAll empties whichever sets are current.
 */
package prilaren.com.pack.helper;

import java.util.HashSet;
import java.util.Set;

public class StringSetHolder {
    public static Set<String> firstSet = new HashSet<>();
    public static Set<String> secondSet = new HashSet<>();

    public static Set<String> getFirstSet() {
        return firstSet;
    }

    public static Set<String> getSecondSet() {
        return secondSet;
    }

    public static void clearAll() {
        firstSet.clear();
        secondSet.clear();
    }

    public static void setFirstSet(Set<String> firstSet) {
        StringSetHolder.firstSet = firstSet;
    }

    public static void setSecondSet(Set<String> secondSet) {
        StringSetHolder.secondSet = secondSet;
    }
}
