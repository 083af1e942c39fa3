// Stand-in for the host editor's frontend storage: the key of the frontend's durable entities.
package fleet.frontend.core

/** Storage key of entities kept by the frontend (here all entities live in memory). */
val frontendDbStorageKey: Any = "frontend"
