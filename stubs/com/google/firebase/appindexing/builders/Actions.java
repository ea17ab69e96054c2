// Stand-in for Firebase App Indexing's action builders (com.google.firebase.appindexing.builders.Actions). It is a
// stand-in, not the real library: newView(name, url) is the action of viewing that page.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public final class Actions {

    private Actions() {
    }

    public static Action newView(String name, String url) {
        return new Action("view", name, url);
    }
}
