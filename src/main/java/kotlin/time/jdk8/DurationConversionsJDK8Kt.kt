/*
 * Wraps the StringJoiner constructor in one static factory taking delimiter, prefix and suffix.
 */
package kotlin.time.jdk8

import java.util.StringJoiner

object `DurationConversionsJDK8Kt$$ExternalSyntheticApiModelOutline1` {
	/**
	 * Makes m a real static method, so Java callers need no object instance.
	 */
	@JvmStatic
	fun m(delimiter: CharSequence, prefix: CharSequence, suffix: CharSequence): StringJoiner =
		StringJoiner(delimiter, prefix, suffix)
}
