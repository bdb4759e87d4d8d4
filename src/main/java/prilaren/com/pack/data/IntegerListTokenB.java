/*
 * Jackson type token carrying List<Integer>; constructor ignores its ConfigManager argument.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

class IntegerListTokenB extends TypeReference<List<Integer>> {
    IntegerListTokenB(ConfigManager configManager) {
    }
}
