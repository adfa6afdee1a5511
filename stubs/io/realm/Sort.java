/* Stand-in for the Realm database's Sort order of query results. */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
