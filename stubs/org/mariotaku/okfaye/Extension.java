/*
 * Stand-in for okfaye's Extension (the library is not served): the base of the "ext" object a
 * Faye client sends with its messages. It holds no fields of its own.
 */
package org.mariotaku.okfaye;

public class Extension {
}
