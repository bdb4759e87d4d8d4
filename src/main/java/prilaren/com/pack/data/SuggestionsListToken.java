/*
 * Jackson type token carrying List<Suggestions> so deserialized elements become Suggestions
 * objects.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import prilaren.com.pack.bean.Suggestions;

class SuggestionsListToken extends TypeReference<List<Suggestions>> {
    SuggestionsListToken(ConfigManager configManager) {
    }
}
