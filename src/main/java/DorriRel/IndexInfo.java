/*
 * Member-less type used as the element of Provider's index and statistics results.
 */
package DorriRel;

public class IndexInfo
{
}
