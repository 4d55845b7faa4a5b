/*
 * Contract for implementations that turn a Source into a Target, or null.
 */
package app.convert

interface Converter {
    val source: Source
    fun convert(source: Source): Target?
}
