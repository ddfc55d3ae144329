/*
 * Three connection states, with UNKNOWN first at ordinal zero.
 */
package app.query;

public enum ConnectionState {
    UNKNOWN,
    ONLINE,
    OFFLINE
}
