package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import java.util.List;

import prilaren.com.pack.bean.template.CustomTemplateProject;

/**
 * Subclass that fixes the type argument to List<CustomTemplateProject>, with no code.
 */
class CustomTemplateProjectListType extends b_2<List<CustomTemplateProject>> {}
