// Stand-in for Firebase Auth's FirebaseAuth (a sign-in service that is not served), written from the app's calls:
// signs in whatever account a credential proves, in process; a credential that proves none fails through the task.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<FirebaseUser> source = new TaskCompletionSource<>();
        try {
            currentUser = credential.signIn();
            source.setResult(currentUser);
        } catch (FirebaseException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
