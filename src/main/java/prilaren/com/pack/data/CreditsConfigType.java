/*
 * Jackson type token for deserializing JSON into one CreditsConfig object.
 */
package prilaren.com.pack.data;

import com.fasterxml.jackson.core.type.TypeReference;

import prilaren.com.pack.bean.CreditsConfig;

class CreditsConfigType extends TypeReference<CreditsConfig> {
}
