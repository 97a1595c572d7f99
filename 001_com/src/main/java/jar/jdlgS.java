/*
 * Declares jdlgS as a public class with no fields, constructors or methods.
 */
package jar;

public class jdlgS
{
}
