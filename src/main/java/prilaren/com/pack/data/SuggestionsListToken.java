package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import java.util.List;

import prilaren.com.pack.bean.Suggestions;

/**
 * The constructor ignores its ConfigManager argument; the class only fixes List<Suggestions>.
 */
class SuggestionsListToken extends b_2<List<Suggestions>> {
    SuggestionsListToken(ConfigManager configManager) {
    }
}
