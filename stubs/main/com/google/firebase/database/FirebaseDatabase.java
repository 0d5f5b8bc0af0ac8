// Stand-in for the Firebase Realtime Database client, which Maven Central does not serve. It reads
// the database through its REST form at the URL in the system property firebase.database.url.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(System.getProperty("firebase.database.url"));
    }
}
