/*
 * Turns a message and a key into the text a LinkedTextBox shows.
 */
package RalriTia;

interface TextResolver
{
    String resolve(String message, Object param);
}
