/*
 * Member-less type used as the element of procedure listings from Provider and MetadataHelper.
 */
package DorriRel;

public class ProcedureInfo
{
}
