// Stand-in for Firebase Authentication, which is not served from Maven Central: the result of a
// sign-in. The app only uses it as the task's type, so it has no members.
package com.google.firebase.auth;

public interface AuthResult {
}
