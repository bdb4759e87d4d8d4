/*
 * Jackson type token carrying List<SymbolGroup> so deserialized elements become SymbolGroup
 * objects.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import prilaren.com.pack.bean.SymbolGroup;

class SymbolGroupListToken extends TypeReference<List<SymbolGroup>> {
    SymbolGroupListToken(ConfigManager configManager) {
    }
}
