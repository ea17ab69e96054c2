// Stand-in for Firebase App Indexing's user actions (com.google.firebase.appindexing.FirebaseUserActions). It is a
// plain stand-in, not the real library: it keeps the actions in progress here instead of reporting them; end removes
// what start added.
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseUserActions {

    private static FirebaseUserActions instance;

    private final List<Action> inProgress = new ArrayList<>();

    private FirebaseUserActions() {
    }

    public static synchronized FirebaseUserActions getInstance() {
        if (instance == null) {
            instance = new FirebaseUserActions();
        }
        return instance;
    }

    public synchronized void start(Action action) {
        inProgress.add(action);
    }

    public synchronized void end(Action action) {
        inProgress.remove(action);
    }
}
