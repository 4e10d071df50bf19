/*
 * Declares an empty subclass of UtilsBase with no members of its own.
 */
package fr.fentefen.lefigarov3.utils;

public class CommentsUtils extends UtilsBase {
}
