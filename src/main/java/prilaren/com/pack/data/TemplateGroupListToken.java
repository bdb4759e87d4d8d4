/*
 * Jackson type token carrying List<TemplateGroup> so deserialized elements become TemplateGroup
 * objects.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import prilaren.com.pack.bean.template.TemplateGroup;

class TemplateGroupListToken extends TypeReference<List<TemplateGroup>> {
    TemplateGroupListToken(ConfigManager configManager) {
    }
}
