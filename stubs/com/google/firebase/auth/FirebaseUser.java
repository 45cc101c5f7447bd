// Stand-in for Firebase Authentication, which is not served from Maven Central: the signed-in
// user. The app only checks for it and prints it, so it has no members.
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }
}
