/*
 * Declares an empty public class with no fields or methods of its own.
 */
package z.ext;

public class ReadMe
{
}
