/*
 * Empty Kotlin class with no properties or members.
 */
package app.convert

class Source
