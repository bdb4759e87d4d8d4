package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import java.util.List;

import prilaren.com.pack.bean.template.TemplateGroup;

/**
 * The constructor ignores its ConfigManager argument; the class only fixes List<TemplateGroup>.
 */
class TemplateGroupListToken extends b_2<List<TemplateGroup>> {
    TemplateGroupListToken(ConfigManager configManager) {
    }
}
