package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import java.util.List;

/**
 * The constructor ignores its ConfigManager argument; the class only fixes List<Integer>.
 */
class IntegerListTokenA extends b_2<List<Integer>> {
    IntegerListTokenA(ConfigManager configManager) {
    }
}
