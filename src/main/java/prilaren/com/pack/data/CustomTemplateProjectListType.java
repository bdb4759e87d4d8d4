/*
 * Jackson type token for deserializing JSON into a List of CustomTemplateProject objects.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import prilaren.com.pack.bean.template.CustomTemplateProject;

class CustomTemplateProjectListType extends TypeReference<List<CustomTemplateProject>> {}
