// Stand-in for the Firebase Realtime Database client's error: the read failed.
package com.google.firebase.database;

public class DatabaseError {
}
