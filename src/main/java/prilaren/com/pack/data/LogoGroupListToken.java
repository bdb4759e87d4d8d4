package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import java.util.List;

import prilaren.com.pack.bean.logo.LogoGroup;

/**
 * The constructor ignores its ConfigManager argument; the class only fixes List<LogoGroup>.
 */
class LogoGroupListToken extends b_2<List<LogoGroup>> {
    LogoGroupListToken(ConfigManager configManager) {
    }
}
