/*
 * Singleton whose create is callable statically from Java via JvmStatic.
 */
package app.store

object StoreFactory {
    @JvmStatic
    fun create(): BaseStore? {
        // Callers must null-check, since this returns no store.
        return null
    }
}
