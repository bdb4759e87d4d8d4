package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import java.util.List;

import prilaren.com.pack.bean.SymbolGroup;

/**
 * The constructor ignores its ConfigManager argument; the class only fixes List<SymbolGroup>.
 */
class SymbolGroupListToken extends b_2<List<SymbolGroup>> {
    SymbolGroupListToken(ConfigManager configManager) {
    }
}
