// Stand-in for the host editor's string helpers: English plurals and natural (number-aware) ordering.
package com.intellij.openapi.util.text

object Strings {
  @JvmStatic
  fun pluralize(word: String): String = when {
    word.isEmpty() -> word
    word.endsWith("y") && word.length > 1 && word[word.length - 2] !in "aeiou" -> word.dropLast(1) + "ies"
    word.endsWith("s") || word.endsWith("x") || word.endsWith("ch") || word.endsWith("sh") -> word + "es"
    else -> word + "s"
  }
}

// Compares strings case-insensitively, runs of digits by their number value ("a2" < "a10").
class NaturalComparator private constructor() : Comparator<String> {
  override fun compare(a: String, b: String): Int {
    var i = 0
    var j = 0
    while (i < a.length && j < b.length) {
      if (a[i].isDigit() && b[j].isDigit()) {
        val si = i; val sj = j
        while (i < a.length && a[i].isDigit()) i++
        while (j < b.length && b[j].isDigit()) j++
        val na = a.substring(si, i).trimStart('0')
        val nb = b.substring(sj, j).trimStart('0')
        if (na.length != nb.length) return na.length - nb.length
        val c = na.compareTo(nb)
        if (c != 0) return c
      }
      else {
        val c = a[i].lowercaseChar().compareTo(b[j].lowercaseChar())
        if (c != 0) return c
        i++; j++
      }
    }
    val rest = (a.length - i) - (b.length - j)
    return if (rest != 0) rest else a.compareTo(b)
  }

  companion object {
    @JvmField
    val INSTANCE: NaturalComparator = NaturalComparator()
  }
}
