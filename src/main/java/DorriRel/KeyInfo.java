/*
 * Member-less type used as the element of Provider's primary and foreign key results.
 */
package DorriRel;

public class KeyInfo
{
}
