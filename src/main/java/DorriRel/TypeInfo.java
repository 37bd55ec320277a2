/*
 * Type with no members.
 */
package DorriRel;

public class TypeInfo
{
}
