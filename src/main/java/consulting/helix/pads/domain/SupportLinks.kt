package consulting.helix.pads.domain

import java.net.URLEncoder

/** Support and contacts: pure URL/number builders. */
object SupportLinks {
    /** Keeps a leading + (a leading 00 is turned into +) and drops every non-digit
     *  (spaces, brackets, dashes). */
    fun normaliseNumber(raw: String): String {
        val trimmed = raw.trim()
        val leadingPlus = trimmed.startsWith("+") || trimmed.startsWith("00")
        var digits = trimmed.filter { it.isDigit() }
        if (trimmed.startsWith("00")) digits = digits.removePrefix("00")
        return if (leadingPlus) "+$digits" else digits
    }

    fun isValidE164(raw: String): Boolean = Regex("^\\+[1-9]\\d{6,14}$").matches(normaliseNumber(raw))

    fun encode(text: String): String =
        URLEncoder.encode(text, "UTF-8").replace("+", "%20")

    /** WhatsApp deep link; message optional (chat opens pre-filled). */
    fun whatsAppUrl(e164: String, message: String): String {
        val digits = normaliseNumber(e164).removePrefix("+")
        return if (message.isBlank()) "https://wa.me/$digits"
        else "https://wa.me/$digits?text=${encode(message)}"
    }

    /** Signal deep link from either a ready link or a valid number.
     *  Returns null if it's neither. */
    fun signalUrl(value: String): String? {
        val v = value.trim()
        return when {
            v.startsWith("https://signal.me/", true) -> v
            v.startsWith("sgnl://", true) -> v
            isValidE164(v) -> "https://signal.me/#p/${normaliseNumber(v)}"
            else -> null
        }
    }

    /** Default pre-written messages. */
    val MESSAGES: List<String> = listOf(
        "Could you call me?",
        "I need to talk.",
        "I'm struggling and would appreciate some support.",
        "I'd like help thinking something through.",
    )

    /** URI for the call action. */
    fun telUri(number: String): String = "tel:" + normaliseNumber(number)
}
