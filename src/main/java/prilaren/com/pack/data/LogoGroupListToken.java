/*
 * Jackson type token carrying List<LogoGroup> so deserialized elements become LogoGroup objects.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import prilaren.com.pack.bean.logo.LogoGroup;

class LogoGroupListToken extends TypeReference<List<LogoGroup>> {
    LogoGroupListToken(ConfigManager configManager) {
    }
}
