/*
 * Registers three SASL mechanisms with the global SASLAuthentication registry when Smack runs its
 * initializers.
 */
package org.jivesoftware.smack.initializer;

import java.util.List;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.sasl.provided.SASLDigestMD5Mechanism;
import org.jivesoftware.smack.sasl.provided.SASLExternalMechanism;
import org.jivesoftware.smack.sasl.provided.SASLPlainMechanism;

/**
 * Registers the PLAIN, DIGEST-MD5 and EXTERNAL SASL mechanisms.
 */
@SuppressWarnings("deprecation")
public class SASLProvidedSmackInitializer implements SmackInitializer {

	@Override
	public List<Exception> initialize() {
		// Each call passes a new mechanism instance, and registration happens in the order of
		// these three lines.
		SASLAuthentication.registerSASLMechanism(new SASLPlainMechanism());
		SASLAuthentication.registerSASLMechanism(new SASLDigestMD5Mechanism());
		SASLAuthentication.registerSASLMechanism(new SASLExternalMechanism());

		// The result is null, so this initializer reports no exception list to its caller.
		return null;
	}

}
