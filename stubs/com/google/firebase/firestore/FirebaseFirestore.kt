// Stand-in for Cloud Firestore (no com.google.firebase artifact is served here): a small in-memory
// document store. set() replaces a document, or with SetOptions.merge() overwrites only the given
// fields; get() reads a snapshot; delete() removes the document. Answers are completed Tasks.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {
    internal val documents = mutableMapOf<String, Map<String, Any?>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    companion object {
        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic fun getInstance(): FirebaseFirestore = shared
    }
}

class CollectionReference internal constructor(private val store: FirebaseFirestore, val path: String) {
    /**
     * The joined path is not checked here, unlike the Firebase SDK, which throws
     * IllegalArgumentException when the path names no document.
     */
    fun document(documentPath: String) = DocumentReference(store, "$path/$documentPath")
}

class DocumentReference internal constructor(private val store: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun set(data: Any): Task<Void?> = set(data, SetOptions(merge = false))

    fun set(data: Any, options: SetOptions): Task<Void?> {
        // Only a Map works here; other objects throw ClassCastException, unlike the Firebase SDK,
        // which also maps plain objects to fields.
        @Suppress("UNCHECKED_CAST") val fields = data as Map<String, Any?>
        synchronized(store) {
            val base = if (options.merge) store.documents[path].orEmpty() else emptyMap()
            store.documents[path] = base + fields
        }
        return Tasks.forResult(null)
    }

    fun get(): Task<DocumentSnapshot> =
        Tasks.forResult(DocumentSnapshot(id, synchronized(store) { store.documents[path] }))

    fun delete(): Task<Void?> {
        synchronized(store) { store.documents.remove(path) }
        return Tasks.forResult(null)
    }
}

class DocumentSnapshot internal constructor(val id: String, private val data: Map<String, Any?>?) {
    fun exists() = data != null
    fun get(field: String): Any? = data?.get(field)
    fun getString(field: String): String? = data?.get(field) as String?
    fun getLong(field: String): Long? = (data?.get(field) as Number?)?.toLong()
}

class SetOptions internal constructor(internal val merge: Boolean) {
    companion object {
        @JvmStatic fun merge() = SetOptions(merge = true)
    }
}
