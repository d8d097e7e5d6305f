/*
 * Abstract base type with no members, so only subclasses can be instantiated.
 */
package app.store

abstract class BaseStore {
}
