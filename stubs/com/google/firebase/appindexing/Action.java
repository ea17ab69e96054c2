// Stand-in for a Firebase App Indexing action (com.google.firebase.appindexing.Action). It is a stand-in, not the
// real library: a user action of a kind on a named page at a url; actions with the same values are equal.
package com.google.firebase.appindexing;

public final class Action {

    private final String type;
    private final String name;
    private final String url;

    public Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Action)) return false;
        Action action = (Action) other;
        return type.equals(action.type) && name.equals(action.name) && url.equals(action.url);
    }

    @Override
    public int hashCode() {
        return (type.hashCode() * 31 + name.hashCode()) * 31 + url.hashCode();
    }
}
