// Stand-in for Firebase Authentication (Google sign-in): signing out only; nothing signs in through it.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** No Firebase user is ever held here, so there is nothing to clear. */
    public void signOut() {
    }
}
