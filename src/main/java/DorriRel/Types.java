/*
 * Enums for object, statement and node kinds, plus member-free classes; "admin" is the default
 * authentication database.
 */
package DorriRel;

enum ObjectType
{
	NonExists, Collection, View, ArrayObject
}

enum StatementType
{
	SELECT, INSERT, UPDATE, DELETE, EXEC
}

enum NodeType
{
	Primary
}

class ParameterMetadata
{
}

class Transaction
{
}

class StoreSource
{
}

class KeyEntry
{
}

class IssuerInfo
{
}

class MongoConstants
{
	static final String SYSTEM_DATABASE = "admin";
}
