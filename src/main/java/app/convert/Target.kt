/*
 * Empty Kotlin class that declares no properties or members.
 */
package app.convert

class Target
