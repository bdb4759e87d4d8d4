package prilaren.com.pack.data;

import b.c.a.b.b0.b_2;

import prilaren.com.pack.bean.CreditsConfig;

/**
 * Subclass that fixes the type argument to CreditsConfig, with no code.
 */
class CreditsConfigType extends b_2<CreditsConfig> {
}
