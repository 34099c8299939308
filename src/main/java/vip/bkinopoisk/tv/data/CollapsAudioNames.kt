/*
 * Collects the quoted strings inside every "names": [...] array in the HTML, unescaping \" and
 * trimming each. Example: "names":[" A ","B","A"] gives [A, B]. A blank page gives an empty list.
 */
package vip.bkinopoisk.tv.data

fun parseCollapsAudioNames(html: String): List<String> {
    if (html.isBlank()) return emptyList()
    val pattern = Regex("\"names\"\\s*:\\s*\\[((?:[^\\[\\]]|\"[^\"]*\")*)\\]")
    // Keeps first-seen order and drops duplicates across all matched arrays.
    val names = LinkedHashSet<String>()
    pattern.findAll(html).forEach { m ->
        m.groupValues.getOrNull(1)?.let { arrayBody ->
            Regex("\"((?:\\\\.|[^\"\\\\])*)\"").findAll(arrayBody).forEach { sm ->
                val n = sm.groupValues[1].replace("\\\"", "\"").trim()
                if (n.isNotEmpty()) names.add(n)
            }
        }
    }
    return names.toList()
}
